/*
 * Process-wide slot for the banner that AdBannerSetup creates once and reuses.
 */
package app.ads;

import com.google.android.gms.ads.AdView;

public final class AdViewHolder {
    public static AdView adView;
}
