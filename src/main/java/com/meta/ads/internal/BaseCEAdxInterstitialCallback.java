/*
 * Forwards the Google Mobile Ads full-screen callbacks of an interstitial ad to the listener of
 * the ad object that owns the given holder. Each event is logged at debug level under the owner's
 * tag. Every callback calls the superclass first and then looks the listener up again, so a
 * listener set or removed after construction is respected, and events that arrive while it is null
 * are only logged. Show success maps to opened, dismissal maps to closed, and a show failure
 * passes the SDK's AdError on unchanged.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import adlog.AdLogger;

public final class BaseCEAdxInterstitialCallback extends FullScreenContentCallback {
    /**
     * Every callback reads this holder's owner before checking the listener, so neither the holder
     * nor its owner may be null.
     */
    public final BaseCEAdxInterstitial.CallbackHolder listener;

    public BaseCEAdxInterstitialCallback(BaseCEAdxInterstitial.CallbackHolder listener) {
        this.listener = listener;
    }
    @Override
    public void onAdClicked() {
        super.onAdClicked();
        AdLogger.getInstance().d(listener.owner.getTag() + ":onAdClicked");
        if (listener.owner.getListener() != null) {
            //上报点击
            listener.owner.getListener().reportAdClicked();
        }
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AdLogger.getInstance().d(listener.owner.getTag() + ":onAdDismissedFullScreenContent");
        if (listener.owner.getListener() != null) {
            //上报关闭广告
            listener.owner.getListener().onAdClosed();
        }
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdLogger.getInstance().d(listener.owner.getTag() + ":onAdFailedToShowFullScreenContent");
        if (listener.owner.getListener() != null) {
            listener.owner.getListener().onAdFailedToShow(adError);
        }
    }
    @Override
    public void onAdImpression() {
        super.onAdImpression();
        AdLogger.getInstance().d(listener.owner.getTag() + ":onAdImpression");
        if (listener.owner.getListener() != null) {
            //上报广告展示
            listener.owner.getListener().reportAdImpression();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdLogger.getInstance().d(listener.owner.getTag() + ":onAdShowedFullScreenContent");
        if (listener.owner.getListener() != null) {
            //上报广告展示成功
            listener.owner.getListener().onAdOpened();
        }
    }
}
