/*
 * Forwards the full-screen callbacks of a rewarded ad from the Google Mobile Ads SDK to the
 * listener of the ad object reached through the given holder. Each event is logged at debug level
 * under the owner's tag. The listener is fetched anew in every callback, so one swapped in later
 * is used, and events seen while it is null are logged and dropped. Unlike the interstitial
 * callback, showing and dismissal each raise two listener events, which adds video start and video
 * complete signals.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import adlog.AdLogger;

public final class BaseCEAdxRewardedCallback extends FullScreenContentCallback {
    public final BaseCEAdxRewarded.CallbackHolder listener;

    public BaseCEAdxRewardedCallback(BaseCEAdxRewarded.CallbackHolder listener) {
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
        // Completion is sent on every dismissal, just before closed, so the listener always sees
        // complete and then closed in that order.
        if (listener.owner.getListener() != null) {
            //上报视频完成
            listener.owner.getListener().onVideoComplete();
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
            // Video start comes from the same show event, right after opened.
            listener.owner.getListener().onVideoStart();
        }
    }
}
