package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView, whose SDK no registry here serves. It asks no server and shows no
 * ads: a request is loading until the main looper runs next, then the view shows a plain grey placeholder of
 * its ad size with the word "Ad".
 */
public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.INVALID;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** No ad service is asked here, so the unit id has no use. */
    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored and no listener is called; the SDK requires an ad size and unit id
     * before loadAd, but here an unset size just gives a 0 by 0 placeholder.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        post(() -> {
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density),
                    Gravity.CENTER));
            loading = false;
        });
    }
}
