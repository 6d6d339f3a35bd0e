/*
 * Stateless static helpers that convert dp to pixels, build an HSV colour, project a point onto a
 * circle and interpolate integers. None of them keeps state or calls another.
 */
package lib.common.graphics.util;

import android.content.Context;
import android.graphics.Color;

import app.geometry.FloatSize;

/**
 * Colour and geometry helpers of ColorPickerView.
 */
public final class ColorUtils {

    /**
     * Density-independent pixels to pixels, rounded to nearest.
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the truncating cast rounds to nearest: 10 dp at density 1.75 is 17.5,
        // plus 0.5 is 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An opaque colour from hue (0 to 360), saturation and value (0 to 1).
     */
    public static int hsvToColor(float hue, float saturation, float value) {
        return Color.HSVToColor(new float[] { hue, saturation, value });
    }

    /**
     * The point where the ray from the centre through (x, y) meets the circle of this radius.
     */
    public static FloatSize pointOnCircle(float x, float y, float radius) {
        // The scale is the radius over the point's distance from the origin: (3, 4) with radius 10
        // gives scale 2 and the point (6, 8).
        double scale = radius / Math.hypot(x, y);
        return new FloatSize((float) (x * scale), (float) (y * scale));
    }

    /**
     * The value a fraction p of the way from a to b, rounded to nearest.
     */
    public static int interpolate(int a, int b, float p) {
        // The difference is scaled and rounded before it is added: interpolate(10, 20, 0.25f)
        // gives 10 + round(2.5) = 13.
        return a + Math.round((b - a) * p);
    }
}
