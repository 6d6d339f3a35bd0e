package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds, whose SDK no registry here serves. There is no ad service to start,
 * so initialising does nothing.
 */
public final class MobileAds {

    public static void initialize(Context context) {
    }
}
