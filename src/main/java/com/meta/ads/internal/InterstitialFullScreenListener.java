/*
 * Relays the five full-screen events of an interstitial to the mediation callback of the
 * BaseCEAdInterstitial reached through an InterstitialLoadWrapper. Each handler follows the same
 * path. It calls the superclass, logs the interstitial's tag with the event name, then forwards
 * the event if BaseCEAdInterstitial.getMediationCallback returns non-null for that interstitial.
 * The callback is looked up each time an event fires, so forwarding begins only once the
 * interstitial has one.
 */
package com.meta.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import adlog.AdLogger;

public final class InterstitialFullScreenListener extends FullScreenContentCallback {
    /**
     * Final reference that supplies the interstitial whose tag and mediation callback every
     * handler uses.
     */
    public final InterstitialLoadWrapper wrapper;

    public InterstitialFullScreenListener(InterstitialLoadWrapper interstitialLoadWrapper) {
        this.wrapper = interstitialLoadWrapper;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdClicked() {
        super.onAdClicked();
        AdLogger adLogger = AdLogger.getInstance();
        InterstitialLoadWrapper interstitialLoadWrapper = this.wrapper;
        Context context = interstitialLoadWrapper.context;
        BaseCEAdInterstitial baseCEAdInterstitial = interstitialLoadWrapper.interstitial;
        String str = baseCEAdInterstitial.getTag() + ":onAdClicked";
        AdLogger.log(str);
        // Clicks that arrive while the interstitial has no mediation callback are logged and
        // dropped.
        if (BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial) != null) {
            BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial).reportAdClicked();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdLogger adLogger = AdLogger.getInstance();
        InterstitialLoadWrapper interstitialLoadWrapper = this.wrapper;
        Context context = interstitialLoadWrapper.context;
        BaseCEAdInterstitial baseCEAdInterstitial = interstitialLoadWrapper.interstitial;
        String str = baseCEAdInterstitial.getTag() + ":onAdDismissedFullScreenContent";
        AdLogger.log(str);
        // Dismissal maps to onAdClosed on the mediation callback.
        if (BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial) != null) {
            BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial).onAdClosed();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdLogger adLogger = AdLogger.getInstance();
        InterstitialLoadWrapper interstitialLoadWrapper = this.wrapper;
        Context context = interstitialLoadWrapper.context;
        BaseCEAdInterstitial baseCEAdInterstitial = interstitialLoadWrapper.interstitial;
        String str = baseCEAdInterstitial.getTag() + ":onAdFailedToShowFullScreenContent";
        AdLogger.log(str);
        if (BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial) != null) {
            // The SDK's AdError is forwarded as received, without the tag prefix that load
            // failures get.
            BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial).onAdFailedToShow(adError);
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdImpression() {
        super.onAdImpression();
        AdLogger adLogger = AdLogger.getInstance();
        InterstitialLoadWrapper interstitialLoadWrapper = this.wrapper;
        Context context = interstitialLoadWrapper.context;
        BaseCEAdInterstitial baseCEAdInterstitial = interstitialLoadWrapper.interstitial;
        String str = baseCEAdInterstitial.getTag() + ":onAdImpression";
        AdLogger.log(str);
        if (BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial) != null) {
            // Reported as an impression only when a mediation callback is present.
            BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial).reportAdImpression();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdLogger adLogger = AdLogger.getInstance();
        InterstitialLoadWrapper interstitialLoadWrapper = this.wrapper;
        Context context = interstitialLoadWrapper.context;
        BaseCEAdInterstitial baseCEAdInterstitial = interstitialLoadWrapper.interstitial;
        String str = baseCEAdInterstitial.getTag() + ":onAdShowedFullScreenContent";
        AdLogger.log(str);
        if (BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial) != null) {
            // The full-screen ad appearing maps to onAdOpened.
            BaseCEAdInterstitial.getMediationCallback(baseCEAdInterstitial).onAdOpened();
        }
    }
}
