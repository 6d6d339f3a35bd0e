package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds, whose SDK no registry here serves. There is no ad service to start:
 * initialising only records that the app asked for it.
 */
public final class MobileAds {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
