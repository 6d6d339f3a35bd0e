package app.ads;

import c.b.b.a.a.h;

/**
 * Static and shared by the process; AdBannerSetup builds a banner only while this is null.
 */
public final class AdViewHolder {
    public static h adView;
}
