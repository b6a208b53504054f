// Stands in for an AppLovin SDK internal under its shrunk name (not served here): the ad-view event dispatch the
// app's merged runnable calls. No ad is ever shown, so there is no event to hand on.
package com.applovin.impl;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;

public final class gc_2 {
    public static void h(AppLovinAdViewEventListener listener, AppLovinAd ad, AppLovinAdView adView) {
    }
}
