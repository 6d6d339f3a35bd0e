package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import c.b.b.a.a.e_2;
import c.b.b.a.a.f_2;
import c.b.b.a.a.h;
import c.b.b.a.e.a.b10;
import c.b.b.a.e.a.do_;
import c.b.b.a.e.a.g10;
import c.b.b.a.e.a.hr;
import c.b.b.a.e.a.kn;
import c.b.b.a.e.a.pa0;
import c.b.b.a.e.a.vp;
import c.b.b.a.e.a.wp;
import c.b.b.a.e.a.xp;
import c.b.b.a.e.a.zq;

import java.util.Objects;

public final class AdBannerSetup implements Runnable {
    public final Activity activity;
    public final FrameLayout view;

    public AdBannerSetup(Activity activity, FrameLayout view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        final Activity activity = this.activity;
        final FrameLayout view = this.view;
        h AdView;
        f_2 AdSize;
        String AdUnitID;
        boolean loading = false;

        // The banner is built only once per process; later runs skip to the reload check below.
        if (AdViewHolder.adView == null) {
            Context context = activity.getBaseContext();

            // Initialize mobile ads
            Context appContext = context.getApplicationContext();
            xp adsSettings = xp.a();
            // The check and the set happen under one lock, so two concurrent runs cannot both
            // enter this block.
            synchronized (adsSettings.b_4) {
                if (!adsSettings.d && !adsSettings.e) {
                    adsSettings.d = true;
                    if (appContext == null) {
                        throw new IllegalArgumentException("Context cannot be null.");
                    }
                    try {
                        // keeps the RemoteException catch valid for the compiler
                        if (false) {
                            throw (RemoteException) null;
                        }
                        if (b10.b == null) {
                            b10.b = new b10();
                        }
                        b10.b.a(appContext, null);
                        adsSettings.c(appContext);
                        adsSettings.c_4.p0(new g10());
                        adsSettings.c_4.b();
                        adsSettings.c_4.j0(null, new c.b.b.a.c.b_2<>(null));
                        Objects.requireNonNull(adsSettings.f);
                        Objects.requireNonNull(adsSettings.f);
                        hr.a(appContext);
                        zq<Boolean> flag = hr.c3;
                        if (!kn.d.c.a(flag).booleanValue() && !adsSettings.b().endsWith("0")) {
                            c.b.b.a.b.k.e_2.W2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                            adsSettings.g = new wp(adsSettings);
                        }
                    } catch (RemoteException e) {
                        c.b.b.a.b.k.e_2.x3("MobileAdsSettingManager initialization failed", e);
                    }
                }
            }

            // Set up banner
            AdView = new h(context);
            AdViewHolder.adView = AdView;

            // Reads 0 until the container has been laid out.
            float adWidthPixels = view.getWidth();
            int screenWidthPixels;
            DisplayMetrics displayMetrics;
            // Below API 30 the metrics come from the window's default display instead of the
            // resources.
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
            f_2 defaultSize = f_2.i;
            Handler handler = pa0.b;
            Context applicationContext = activity.getApplicationContext();
            Context resourceContext;
            // Falls back to the activity when there is no application context.
            if (applicationContext != null) {
                resourceContext = applicationContext;
            } else {
                resourceContext = activity;
            }

            Resources resources = resourceContext.getResources();
            DisplayMetrics metrics;
            Configuration configuration;
            int screenHeight;
            if (resources != null && (metrics = resources.getDisplayMetrics()) != null && (configuration = resources.getConfiguration()) != null) {
                int orientation = configuration.orientation;
                // Rounded to dp, e.g. 2200 px at density 2.75 gives 800.
                screenHeight = Math.round((orientation == orientation ? metrics.heightPixels : metrics.widthPixels) / metrics.density);
            } else {
                // -1 marks that resources, metrics or configuration were unavailable.
                screenHeight = -1;
            }

            if (screenHeight == -1) {
                AdSize = f_2.q;
            } else {

                // Caps the banner at 15% of the screen height and never above 90 dp; 800 dp gives
                // min(90, 120) = 90.
                int maxHeight = Math.min(90, Math.round((float) screenHeight * 0.15F));
                float widthRatio;
                int height;
                // Scales the height with the width inside each band; 392 dp falls in the last
                // band: 392 / 320 * 50 = 61.25, rounded to 61.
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

                // The height is clamped to maxHeight, then raised to at least 50, so 50 wins even
                // when maxHeight is lower.
                AdSize = new f_2(adWidth, Math.max(Math.min(height, maxHeight), 50));
            }

            AdSize.d = true;


            AdView.setAdSize(AdSize);
            AdUnitID = "ca-app-pub-0000000000000000/0000000000";
            AdViewHolder.adView.setAdUnitId(AdUnitID);

            // The banner only shows once it is attached to the container.
            view.addView(AdViewHolder.adView);
        }


        // Runs on every call, so a repeated call can trigger a new ad request.
        if (AdViewHolder.adView != null) {
            AdView = AdViewHolder.adView;
            vp adManager = AdView.l;
            Objects.requireNonNull(adManager);
            try {
                // keeps the RemoteException catch valid for the compiler
                if (false) {
                    throw (RemoteException) null;
                }
                do_ adLoader = adManager.i;
                if (adLoader != null) {
                    loading = adLoader.E();
                }
            } catch (RemoteException e) {
                c.b.b.a.b.k.e_2.G3("#007 Could not call remote method.", e);
            }

            // Skips a new request while a load is already in progress.
            if (!loading) {
                AdView = AdViewHolder.adView;
                AdView.a(new e_2(new e_2.a_2()));
            }
        }
    }
}
