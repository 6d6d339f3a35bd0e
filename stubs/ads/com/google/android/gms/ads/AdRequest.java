package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, whose SDK no registry here serves: a request with no targeting.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
