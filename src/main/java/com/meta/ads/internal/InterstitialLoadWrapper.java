package com.meta.ads.internal;

import android.content.Context;

/** The loaded interstitial and the context it was loaded in, for its full-screen callback. */
public final class InterstitialLoadWrapper {
    public final Context context;
    public final BaseCEAdInterstitial interstitial;

    public InterstitialLoadWrapper(Context context, BaseCEAdInterstitial interstitial) {
        this.context = context;
        this.interstitial = interstitial;
    }
}
