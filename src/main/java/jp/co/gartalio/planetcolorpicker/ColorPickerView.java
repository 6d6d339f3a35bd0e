/*
 * Draws a circular HSV color picker and turns touches into hue, saturation and value. setHsv has
 * to run first: it stores the starting color, builds every Paint and gradient shader, and places
 * the three handles. onDraw paints a pale disc, a hue ring of radius 90dp, a saturation arc over
 * the upper half and a value arc over the lower half of a 60dp circle, then the handles and two
 * swatches. onTouchEvent picks a target on ACTION_DOWN and sends each later move to updateHue,
 * updateSaturation or updateValue. Each of those rewrites the shared hue, saturation and value
 * fields, recolors the paints it affects, calls the listener and invalidates.
 */
package jp.co.gartalio.planetcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.geometry.FloatSize;
import lib.common.graphics.util.ColorUtils;

public class ColorPickerView extends View {
    /**
     * Sweep colors for the hue ring, going clockwise from the positive x axis. The first and last
     * entries are equal, so the ring closes without a seam, and updateHue interpolates between
     * neighbouring entries in this same order.
     */
    public static final int[] HUE_COLORS = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
            0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };
    /**
     * Stops as fractions of a full clockwise turn: 0.08333 and 0.41667 are 30° and 150°, the ends
     * of the lower arc drawn with leftArcPaint, so that arc runs from black to the pure hue.
     */
    public static final float[] ARC_STOPS_LEFT = { 0.08333f, 0.41667f, 1 };
    /**
     * 0.58333 and 0.91667 are 210° and 330°, the ends of the upper arc drawn with rightArcPaint,
     * so that arc runs from the pure hue to white.
     */
    public static final float[] ARC_STOPS_RIGHT = { 0.58333f, 0.91667f, 1 };
    /**
     * With the 120dp gradient radius, these stops keep the complementary color out to 60dp and
     * then fade it to white at 120dp.
     */
    public static final float[] DISC_STOPS = { 0, 0.5f, 1 };

    /**
     * Hue is in degrees, while saturation and value are read from the arcs as 0..1. Each update
     * method recomputes the color from all three fields.
     */
    public float hue = 0f;
    public float saturation = 1f;
    public float value = 1f;

    public Paint ringPaint;
    public Paint leftArcPaint;
    public Paint rightArcPaint;
    public int[] leftArcColors;
    public int[] rightArcColors;

    public Paint hueHandlePaint;
    /**
     * Handle positions are relative to the view center, with width as x and height as y; onDraw
     * translates the canvas to that center before drawing them.
     */
    public FloatSize hueHandle;
    public boolean draggingHue = false;

    public Paint valueHandlePaint;
    public FloatSize valueHandle;
    public boolean draggingValue = false;

    public Paint saturationHandlePaint;
    public FloatSize saturationHandle;
    public boolean draggingSaturation = false;

    public Paint currentColorPaint;
    public Paint previewPaint;
    public Paint discPaint;
    public int[] discColors;

    public final RectF ovalBounds = new RectF();
    public ColorChangeListener listener = null;

    public interface ColorChangeListener {
        /**
         * A new array is built for every call, after every handle change.
         */
        void onHsvChanged(float[] hsv);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All paints and shaders are created here, so drawing and touch handling rely on this having
     * been called first.
     */
    public void setHsv(float[] hsv, ColorChangeListener listener) {
        // hsv needs at least three entries.
        float hue0 = hsv[0];
        float saturation0 = hsv[1];
        float value0 = hsv[2];

        this.listener = listener;

        discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        discPaint.setStyle(Paint.Style.FILL);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ColorUtils.dpToPx(getContext(), 3));
        Shader colorShader = new SweepGradient(0, 0, HUE_COLORS, null);
        ringPaint.setShader(colorShader);

        leftArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftArcPaint.setStyle(Paint.Style.STROKE);
        leftArcPaint.setStrokeWidth(ColorUtils.dpToPx(getContext(), 3));

        rightArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightArcPaint.setStyle(Paint.Style.STROKE);
        rightArcPaint.setStrokeWidth(ColorUtils.dpToPx(getContext(), 3));

        currentColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentColorPaint.setStyle(Paint.Style.FILL);

        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setStyle(Paint.Style.FILL);

        hueHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hueHandlePaint.setStyle(Paint.Style.FILL);
        valueHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueHandlePaint.setStyle(Paint.Style.FILL);
        saturationHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        saturationHandlePaint.setStyle(Paint.Style.FILL);

        hue = hue0;
        saturation = saturation0;
        value = value0;

        // Both swatches start with this color, but only currentColorPaint is changed later, so the
        // preview swatch keeps showing the starting color.
        int color = ColorUtils.hsvToColor(hue0, saturation0, value0);
        previewPaint.setColor(color);
        currentColorPaint.setColor(color);

        // The hue at full saturation and value serves as the colored end of both arcs and as the
        // hue handle color.
        int hueColor = ColorUtils.hsvToColor(hue, 1f, 1f);
        hueHandlePaint.setColor(hueColor);

        rightArcColors = new int[] { hueColor, 0xFFFFFFFF, 0xFFFFFFFF };
        leftArcColors = new int[] { 0xFF000000, hueColor, hueColor };

        Shader leftArcShader = new SweepGradient(0, 0, leftArcColors, ARC_STOPS_LEFT);
        leftArcPaint.setShader(leftArcShader);
        Shader rightArcShader = new SweepGradient(0, 0, rightArcColors, ARC_STOPS_RIGHT);
        rightArcPaint.setShader(rightArcShader);

        valueHandlePaint.setColor(ColorUtils.hsvToColor(hue, 1f, value));
        saturationHandlePaint.setColor(ColorUtils.hsvToColor(hue, saturation, 1f));

        float circleRadius = ColorUtils.dpToPx(getContext(), 90);
        // y is negated, so the handle moves counterclockwise on screen as hue grows. For hue 300,
        // cos is 0.5 and sin is -0.866, which puts y at +0.866r, below-right; that is 1/6 turn
        // clockwise, where the sweep gradient puts its second color.
        float centerX = (float) (Math.cos((hue * 2 * 3.1415925f) / 360) * circleRadius);
        float centerY = (float) (Math.sin((hue * 2 * 3.1415925f) / 360) * -circleRadius);
        hueHandle = ColorUtils.pointOnCircle(centerX, centerY, circleRadius);

        float smallerCircleRadius = ColorUtils.dpToPx(getContext(), 60);
        // Maps 0..1 onto 30°..150°. Saturation 0 gives π/6, and with y negated the handle sits
        // upper-right at the white end; saturation 1 gives 5π/6, upper-left.
        float rad = (float) (((saturation + 1 / 4.0) * 2 * 3.1415925f) / 3);
        centerX = (float) (Math.cos(rad) * smallerCircleRadius);
        centerY = (float) (Math.sin(rad) * -smallerCircleRadius);
        saturationHandle = ColorUtils.pointOnCircle(centerX, centerY, smallerCircleRadius);
        // The angles are the same as for saturation, but y is not negated, so the handle lands on
        // the lower arc: value 0 at lower-right (the black end) and value 1 at lower-left.
        rad = (float) (((value + 1 / 4.0) * 2 * 3.1415925f) / 3);
        centerX = (float) (Math.cos(rad) * smallerCircleRadius);
        centerY = (float) (Math.sin(rad) * smallerCircleRadius);
        valueHandle = ColorUtils.pointOnCircle(centerX, centerY, smallerCircleRadius);

        // A very pale tint of the opposite hue, so for hue 30 the disc uses hue 210.
        int complementary = ColorUtils.hsvToColor((float) (hue0 + 180) % 360, 0.05f, 0.95f);
        discColors = new int[] { complementary, complementary, 0xFFFFFFFF };
        // The disc is drawn with radius 90dp, so its edge sits at 0.75 of this gradient, halfway
        // between the complementary color and white.
        Shader discShader = new RadialGradient(0, 0, 2 * smallerCircleRadius, discColors, DISC_STOPS, Shader.TileMode.CLAMP);
        discPaint.setShader(discShader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The center lies at pad + radius = 120dp from the top-left corner, which matches the
        // 240dp square from onMeasure and the offset onTouchEvent subtracts.
        float circleRadius = ColorUtils.dpToPx(getContext(), 90);
        ovalBounds.set(-circleRadius, -circleRadius, circleRadius, circleRadius);
        float pad = ColorUtils.dpToPx(getContext(), 30);
        float tx = pad + circleRadius;
        canvas.translate(tx, tx);

        canvas.drawCircle(0, 0, circleRadius, discPaint);
        canvas.drawOval(ovalBounds, ringPaint);

        float smallerCircleRadius = ColorUtils.dpToPx(getContext(), 60);
        ovalBounds.set(-smallerCircleRadius, -smallerCircleRadius, smallerCircleRadius, smallerCircleRadius);
        // drawArc angles run clockwise from the positive x axis, so 30° to 150° is the lower half
        // and 210° to 330° is the upper half.
        canvas.drawArc(ovalBounds, 30, 120, false, leftArcPaint);
        canvas.drawArc(ovalBounds, 210, 120, false, rightArcPaint);

        if (hueHandle != null)
            canvas.drawCircle(hueHandle.width, hueHandle.height, ColorUtils.dpToPx(getContext(), 6), hueHandlePaint);
        if (valueHandle != null)
            canvas.drawCircle(valueHandle.width, valueHandle.height, ColorUtils.dpToPx(getContext(), 6), valueHandlePaint);
        if (saturationHandle != null)
            canvas.drawCircle(saturationHandle.width, saturationHandle.height, ColorUtils.dpToPx(getContext(), 6), saturationHandlePaint);

        // The large swatch sits just above center (-pad/7 ≈ -4.3dp) and the small preview sits at
        // (20dp, 15dp).
        canvas.drawCircle(0, -pad / 7, ColorUtils.dpToPx(getContext(), 22), currentColorPaint);
        canvas.drawCircle(pad * 2 / 3, pad / 2, ColorUtils.dpToPx(getContext(), 12), previewPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always 2 × 120dp = 240dp square, which equals
        // 2 × (30dp pad + 90dp ring).
        int side = ColorUtils.dpToPx(getContext(), 120) * 2;
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float circleRadius = ColorUtils.dpToPx(getContext(), 90);
        // Converts the touch to center-relative coordinates, the same frame that onDraw and the
        // handles use.
        float x = event.getX() - circleRadius - ColorUtils.dpToPx(getContext(), 30);
        float y = event.getY() - circleRadius - ColorUtils.dpToPx(getContext(), 30);

        // Every branch returns true, so the view claims the whole gesture and keeps getting MOVE
        // and UP events. ACTION_DOWN picks at most one target by its distance from the center.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 色相
                if (Math.hypot(x, y) > ColorUtils.dpToPx(getContext(), 90 - 15)) {
                    // Any touch beyond 75dp starts a hue drag, including touches outside the 90dp
                    // ring.
                    draggingHue = true;
                    updateHue(x, y);
                    return true;
                }
                // Touches within 41dp of the center, where the swatches are, start no drag.
                if (!(Math.hypot(x, y) > ColorUtils.dpToPx(getContext(), 60 - 19)))
                    return true;
                // Between 41dp and 75dp, the upper half starts a saturation drag and the lower
                // half a value drag; y exactly 0 starts neither.
                if (y < 0) {
                    // 彩度
                    draggingSaturation = true;
                    updateSaturation(x, y);
                    return true;
                } else if (y > 0) {
                    // 明度
                    draggingValue = true;
                    updateValue(x, y);
                    return true;
                }
                return true;

            // A drag keeps its target for the whole gesture even if the finger leaves that area.
            // Only ACTION_UP or ACTION_CANCEL clears the flags.
            case MotionEvent.ACTION_MOVE:
                if (draggingHue) {
                    updateHue(x, y);
                    return true;
                } else if (draggingValue) {
                    updateValue(x, y);
                    return true;
                } else if (draggingSaturation) {
                    updateSaturation(x, y);
                    return true;
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingHue = false;
                draggingValue = false;
                draggingSaturation = false;
                return true;

            default:
                return true;
        }
    }

    public final void updateHue(float x, float y) {
        // The handle goes to the point that ColorUtils.pointOnCircle returns at the 90dp ring
        // radius for this touch.
        hueHandle = ColorUtils.pointOnCircle(x, y, ColorUtils.dpToPx(getContext(), 90));

        // Screen y points down, so atan2 gives a clockwise angle, the same direction as the sweep
        // gradient. Dividing by 2π and wrapping negatives gives a fraction in [0, 1).
        float angle = (float) Math.atan2(y, x) / 6.283185f;
        if (angle < 0) {
            angle += 1;
        }

        int argb;
        if (angle <= 0) {
            argb = HUE_COLORS[0];
        } else if (angle >= 1) {
            argb = HUE_COLORS[HUE_COLORS.length - 1];
        } else {
            // Example: a touch straight below the center gives angle 0.25, so p = 1.5, i = 1, and
            // entries 1 and 2 are blended half and half. Because angle < 1 here, i is at most 5
            // and i + 1 stays in range.
            float p = angle * (HUE_COLORS.length - 1);
            int i = (int) p;
            p -= i;

            int c0 = HUE_COLORS[i];
            int c1 = HUE_COLORS[i + 1];
            int a = ColorUtils.interpolate(Color.alpha(c0), Color.alpha(c1), p);
            int r = ColorUtils.interpolate(Color.red(c0), Color.red(c1), p);
            int g = ColorUtils.interpolate(Color.green(c0), Color.green(c1), p);
            int b = ColorUtils.interpolate(Color.blue(c0), Color.blue(c1), p);
            argb = Color.argb(a, r, g, b);

        }
        hueHandlePaint.setColor(argb);

        float[] hsv = new float[3];
        // Hue is taken back from the blended color, not from the angle; saturation and value keep
        // their current values.
        Color.colorToHSV(argb, hsv);
        hue = hsv[0];
        int color = ColorUtils.hsvToColor(hue, saturation, value);
        valueHandlePaint.setColor(ColorUtils.hsvToColor(hue, 1f, value));
        saturationHandlePaint.setColor(ColorUtils.hsvToColor(hue, saturation, 1f));
        currentColorPaint.setColor(color);

        // Both arcs are rebuilt for the new hue with the same stops that setHsv uses.
        rightArcColors = new int[] { argb, 0xFFFFFFFF, 0xFFFFFFFF };
        leftArcColors = new int[] { 0xFF000000, argb, argb };
        Shader leftArcShader = new SweepGradient(0, 0, leftArcColors, ARC_STOPS_LEFT);
        leftArcPaint.setShader(leftArcShader);
        Shader rightArcShader = new SweepGradient(0, 0, rightArcColors, ARC_STOPS_RIGHT);
        rightArcPaint.setShader(rightArcShader);

        float smallerCircleRadius = ColorUtils.dpToPx(getContext(), 60);
        // The disc is recomputed exactly as in setHsv, so it follows the new hue.
        int complementary = ColorUtils.hsvToColor((hue + 180) % 360, 0.05f, 0.95f);
        discColors = new int[] { complementary, complementary, 0xFFFFFFFF };
        Shader discShader = new RadialGradient(0, 0, 2 * smallerCircleRadius, discColors, DISC_STOPS, Shader.TileMode.CLAMP);
        discPaint.setShader(discShader);

        if (listener != null) {
            float[] hsvFinal = new float[] { hue, saturation, value };
            listener.onHsvChanged(hsvFinal);
        }
        invalidate();
    }

    public final void updateValue(float x, float y) {
        float smaller = ColorUtils.dpToPx(getContext(), 60);
        FloatSize orig = ColorUtils.pointOnCircle(x, y, smaller);
        // A projected point in the upper half is ignored, so the value handle stays where it was.
        if (orig.height < 0) {
            return;
        }
        // Snap to the end of the lower arc when the touch goes past it
        if (orig.height < smaller * Math.sin(3.1415925f / 6)) {
            // r·sin(π/6) is r/2, so any point closer to horizontal than 30° clamps to the arc end
            // at (±0.866r, r/2), on the same side as the touch.
            orig.height = (float) (smaller * Math.sin(3.1415925f / 6));
            if (x > 0) {
                orig.width = (float) (smaller * Math.cos(3.1415925f / 6));
            } else {
                orig.width = (float) (- smaller * Math.cos(3.1415925f / 6));
            }
        }
        valueHandle = orig;
        // Value depends only on x: acos(width/r) runs from 30° to 150°, which maps to 0..1.
        // Straight below the center, width is 0, acos is π/2, and 3·(π/2)/2π − 0.25 gives 0.5.
        value = (float) ((3 * Math.acos(orig.width / smaller)) / 6.283185f - 1 / 4.0);

        // Only the value handle and the large swatch change; the arcs and the hue handle do not
        // depend on value.
        int color = ColorUtils.hsvToColor(hue, saturation, value);
        valueHandlePaint.setColor(ColorUtils.hsvToColor(hue, 1f, value));
        currentColorPaint.setColor(color);

        if (listener != null) {
            float[] hsvFinal = new float[] { hue, saturation, value };
            listener.onHsvChanged(hsvFinal);
        }
        invalidate();
    }

    public final void updateSaturation(float x, float y) {
        float smaller = ColorUtils.dpToPx(getContext(), 60);
        FloatSize orig = ColorUtils.pointOnCircle(x, y, smaller);
        // This mirrors updateValue: a point in the lower half is ignored.
        if (orig.height > 0) {
            return;
        }
        // Snap to the end of the upper arc when the touch goes past it
        if (orig.height > -smaller * Math.sin(3.1415925f / 6)) {
            // Clamps to the upper arc ends at (±0.866r, −r/2).
            orig.height = (float) (- smaller * Math.sin(3.1415925f / 6));
            if (x > 0) {
                orig.width = (float) (smaller * Math.cos(3.1415925f / 6));
            } else {
                orig.width = (float) (- smaller * Math.cos(3.1415925f / 6));
            }
        }
        saturationHandle = orig;
        // This is the same mapping as value: width 0.866r gives 0 (the white end) and −0.866r
        // gives 1 (the pure hue).
        saturation = (float) ((3 * Math.acos(orig.width / smaller)) / 6.283185f - 1 / 4.0);

        int color = ColorUtils.hsvToColor(hue, saturation, value);
        // The saturation handle is always shown at full value.
        saturationHandlePaint.setColor(ColorUtils.hsvToColor(hue, saturation, 1f));
        currentColorPaint.setColor(color);

        if (listener != null) {
            float[] hsvFinal = new float[] { hue, saturation, value };
            listener.onHsvChanged(hsvFinal);
        }
        invalidate();
    }

    public int getCurrentColor() {
        return ColorUtils.hsvToColor(hue, saturation, value);
    }

    public float[] getCurrentHsv() {
        // A new array is built on each call, so changing it leaves the view's fields untouched.
        return new float[] { hue, saturation, value };
    }
}
