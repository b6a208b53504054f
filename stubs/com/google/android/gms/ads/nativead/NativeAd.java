// Stand-in for Google Mobile Ads (play-services-ads, not served here): no ads are served.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract void destroy();
}
