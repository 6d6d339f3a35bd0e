/*
 * Builds one banner ad per process and requests ads for it. On its first run it initializes Mobile
 * Ads, creates an AdView, publishes it through AdViewHolder, and sizes it from the container width
 * and the screen height. It then sets the ad unit and attaches the view to the given container.
 * Every run, including the first, then asks for a new ad unless one is already loading, so running
 * it again only reloads.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public final class AdBannerSetup implements Runnable {
    public final Activity activity;
    public final FrameLayout view;

    public AdBannerSetup(Activity activity, FrameLayout view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        AdView adView;
        AdSize adSize;
        String AdUnitID;
        boolean loading = false;

        // The holder is static, so only the first run in the process builds the banner; a later
        // instance with another container skips straight to loading.
        if (AdViewHolder.adView == null) {
            Context context = activity.getBaseContext();

            // Initialize mobile ads
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
            MobileAds.initialize(appContext);

            // Set up banner
            adView = new AdView(context);
            AdViewHolder.adView = adView;

            // Container width in pixels, which is 0 before layout; it is divided by density below,
            // so 1080 px at density 2.75 gives an ad width of 392 dp after truncation.
            float adWidthPixels = view.getWidth();
            int screenWidthPixels;
            DisplayMetrics displayMetrics;
            if (Build.VERSION.SDK_INT >= 30) {
                screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
                displayMetrics = activity.getResources().getDisplayMetrics();
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                screenWidthPixels = displayMetrics.widthPixels;
            }

            // Falls back to the screen width while the container has no width yet
            int adWidth = (int) ((adWidthPixels == 0.0F ? screenWidthPixels : adWidthPixels) / displayMetrics.density);
            Context applicationContext = activity.getApplicationContext();
            Context resourceContext;
            if (applicationContext != null) {
                resourceContext = applicationContext;
            } else {
                resourceContext = activity;
            }

            Resources resources = resourceContext.getResources();
            DisplayMetrics metrics;
            int screenHeight;
            // Screen height in dp, rounded; -1 marks unavailable resources and leads to
            // AdSize.INVALID.
            if (resources != null && (metrics = resources.getDisplayMetrics()) != null && resources.getConfiguration() != null) {
                screenHeight = Math.round(metrics.heightPixels / metrics.density);
            } else {
                screenHeight = -1;
            }

            if (screenHeight == -1) {
                adSize = AdSize.INVALID;
            } else {

                // The height cap is 15% of the screen height, at most 90: an 800 dp screen gives
                // 90, a 400 dp screen gives 60.
                int maxHeight = Math.min(90, Math.round((float) screenHeight * 0.15F));
                float widthRatio;
                int height;
                // Heights scale the 728x90, 468x60 and 320x50 banner shapes by width, with fixed
                // heights between bands; a 392 dp width gives 392 / 320 * 50 = 61.25, rounded to
                // 61.
                if (adWidth > 655) {
                    widthRatio = (float) adWidth / 728.0F;
                    height = Math.round(widthRatio * 90.0F);
                } else if (adWidth > 632) {
                    height = 81;
                } else if (adWidth > 526) {
                    widthRatio = (float) adWidth / 468.0F;
                    height = Math.round(widthRatio * 60.0F);
                } else if (adWidth > 432) {
                    height = 68;
                } else {
                    widthRatio = (float) adWidth / 320.0F;
                    height = Math.round(widthRatio * 50.0F);
                }

                // The height is limited by the cap but never drops below 50, so a 300 dp screen
                // (cap 45) still gets 50.
                adSize = new AdSize(adWidth, Math.max(Math.min(height, maxHeight), 50));
            }

            adView.setAdSize(adSize);
            AdUnitID = "ca-app-pub-0000000000000000/0000000000";
            AdViewHolder.adView.setAdUnitId(AdUnitID);

            view.addView(AdViewHolder.adView);
        }


        // Skipping while isLoading is true keeps repeated runs from stacking requests.
        if (AdViewHolder.adView != null) {
            adView = AdViewHolder.adView;
            loading = adView.isLoading();

            if (!loading) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
