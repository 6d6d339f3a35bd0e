/*
 * Launches MainActivity, places and enables one widget, lets a second of main-looper time pass,
 * then paints the activity window, the privacy-policy dialog if it shows, and the widget into
 * bitmaps. write() then saves each bitmap as a PNG. The dialog has its own window, so it is
 * measured and drawn onto the window's bitmap by hand. The widget view is never attached to a
 * window, so it is measured and laid out at a fixed size before drawing.
 */
package jp.co.gartalio.githubcontributions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import contributions.server.ContributionsServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the contributions stand-in, MainActivity launched
 * as a launcher does, one widget placed as a home screen does. It writes target/screenshot-main.png and
 * target/screenshot-widget.png. README: mvn -B test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // Any fetch of the contributions page during the capture reaches this server. It holds no
        // account and so answers 404, and the try block stops it at the end.
        try (ContributionsServer server = new ContributionsServer()) {
            server.route();
            // setup() takes the activity through create, start, resume and becoming visible, so
            // its decor view has a real laid-out size below.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
            int widgetId = widgets.createWidget(MainWidgetProvider.class, R.layout.widget_root_view_progress);
            activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                    .setComponent(new ComponentName(activity, MainWidgetProvider.class)));
            // idleFor advances the paused main looper's clock by a second and runs the posted and
            // delayed tasks due by then, such as the ad placeholder that AdView posts.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View window = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            window.draw(canvas);
            // The lookup relies on MainActivity using the tag "PrivacyPolicyDialog"; with no such
            // fragment, or none showing, only the window is written.
            DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
            Dialog dialog = consent == null ? null : consent.getDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                // The dialog takes the full screen width and at most three quarters of its height.
                dialogView.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.getHeight() * 3 / 4, View.MeasureSpec.AT_MOST));
                dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
                // Centres the dialog vertically: on a 1280 px screen, a 600 px dialog starts 340
                // px down.
                canvas.translate(0, (screen.getHeight() - dialogView.getMeasuredHeight()) / 2f);
                dialogView.draw(canvas);
            }
            write(screen, "target/screenshot-main.png");

            float density = activity.getResources().getDisplayMetrics().density;
            View widget = widgets.getViewFor(widgetId);
            // xhdpi means density 2, so the widget is drawn at 640 by 220 px.
            widget.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (110 * density), View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            Bitmap widgetImage = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
            widgetImage.eraseColor(0xFF5C6BC0); // a home screen's wallpaper
            widget.draw(new Canvas(widgetImage));
            write(widgetImage, "target/screenshot-widget.png");
        }
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; the path is relative to the
            // working directory, and its folder must already exist or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
