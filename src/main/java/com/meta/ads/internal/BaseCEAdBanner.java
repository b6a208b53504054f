/*
 * Loads one Google Mobile Ads banner for a mediation request and relays its lifecycle events back
 * to the mediation framework. loadBannerAd builds an AdView from the configured size and a
 * server-supplied unit suffix, then attaches a listener and starts an asynchronous load. When the
 * listener's onAdLoaded hands this object to the load callback, the returned banner callback
 * becomes the target for later click, impression, open and close events. getView returns that same
 * AdView, so it is null until loadBannerAd has created one.
 */
package com.meta.ads.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import flags.DebugFlags;
import adlog.AdLogger;

/**
 * banner ad
 */
public abstract class BaseCEAdBanner extends BaseCEAdapter implements MediationBannerAd {
    /**
     * Assigned only in onAdLoaded; until then every forwarded event is dropped by its null check.
     */
    private MediationBannerAdCallback mediationBannerAdCallback;

    /**
     * Replaced by a new instance on each loadBannerAd call; getView always returns the most recent
     * one.
     */
    private AdView adView;

    // MediationBannerAd
    @Override public View getView() {
        // Logcat output depends only on the debug flag and does not affect the returned view.
        if (DebugFlags.enabled) {
            Log.e("ad_log", "getView");
        }
        return adView;
    }

    /**
     * Anything thrown while reading parameters or building the view is caught at the end and
     * reported through onFailure with code 1, so a bad configuration becomes a load failure
     * instead of a crash.
     */
    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        Context context = mediationBannerAdConfiguration.getContext();
        try {
            // The entry holds only the part after the fixed "ca-app-pub-" prefix; for example a
            // value "A/B" yields the unit id "ca-app-pub-A/B".
            final String serverParameter = mediationBannerAdConfiguration.getServerParameters().getString("parameter");
            // A missing key gives null and TextUtils.isEmpty rejects both null and "" before any
            // view is made, so adView keeps its earlier value.
            if (TextUtils.isEmpty(serverParameter)) {
                callback.onFailure(new AdError(1,getTag() + ": Invalid serverParameter",getTag()));
                return;
            }

            AdLogger.getInstance().log(getTag() + ":load");

            adView = new AdView(context);
            adView.setAdSize(mediationBannerAdConfiguration.getAdSize());
            adView.setAdUnitId("ca-app-pub-"+serverParameter);

            AdLogger.getInstance().log(getTag() + ":" + adView.getAdUnitId());

            // Each handler logs through AdLogger first; only load failure and load success talk to
            // the load callback, the rest go to the banner callback.
            adView.setAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    super.onAdClicked();
                    AdLogger.getInstance().log(getTag() + ":onAdClicked");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.reportAdClicked();
                    }
                }

                @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                    // The SDK's numeric code is kept and the message gains the tag prefix, e.g. a
                    // message "No fill" becomes "<tag>:No fill".
                    AdError adError = new AdError(loadAdError.getCode(),getTag() + ":" + loadAdError.getMessage(),getTag());
                    callback.onFailure(adError);
                }

                @Override public void onAdImpression() {
                    super.onAdImpression();
                    AdLogger.getInstance().log(getTag() + ":onAdImpression");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.reportAdImpression();
                    }
                }

                @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.getInstance().log(getTag() + ":onAdLoaded");
                    // onSuccess returns the callback that all later events go to; without storing
                    // it here nothing after loading would be reported.
                    mediationBannerAdCallback = callback.onSuccess(BaseCEAdBanner.this);
                }

                @Override public void onAdOpened() {
                    super.onAdOpened();
                    AdLogger.getInstance().log(getTag() + ":onAdOpened");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.onAdOpened();
                    }
                }

                @Override public void onAdClosed() {
                    super.onAdClosed();
                    AdLogger.getInstance().log(getTag() + ":onAdClosed");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.onAdClosed();
                    }
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous, so loadBannerAd returns before either onAdLoaded or
            // onAdFailedToLoad runs.
            adView.loadAd(adRequest);
        } catch (Throwable throwable) {
            // getMessage can be null, in which case the text ends in "null".
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1,getTag() + ":load error:" + throwable.getMessage(),getTag()));
        }
    }
}
