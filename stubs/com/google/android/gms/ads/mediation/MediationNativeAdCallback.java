// Stand-in for Google Mobile Ads (play-services-ads, not served here): no ads are served.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}
