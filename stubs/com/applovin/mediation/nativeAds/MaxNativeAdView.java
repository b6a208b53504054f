// Stand-in for AppLovin MAX's native ad view (not served here): no native ad is shown.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdView {
    public static void c(MaxNativeAdView view) {
    }
}
