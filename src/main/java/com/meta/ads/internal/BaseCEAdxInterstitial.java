/*
 * Loads an interstitial through the ad manager API for the mediation layer and later shows it.
 * loadInterstitialAd reads the ad unit id and starts an asynchronous load. On success it stores
 * the loaded ad, takes the mediation callback from onSuccess, and attaches a full-screen callback
 * that relays show, dismiss, impression and click events to it. showAd must come after a
 * successful load: it needs both an Activity context and the stored ad, and reports a failure to
 * show otherwise. getListener exposes the stored mediation callback, and CallbackHolder wraps a
 * reference to an instance.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import adlog.AdLogger;

public abstract class BaseCEAdxInterstitial extends BaseCEAdapter implements MediationInterstitialAd {

    /**
     * Set only in the load callback; showAd checks it for null before showing.
     */
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Null until onSuccess returns. All forwarding, including the failures reported by showAd, is
     * skipped while it is null.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        final Context context = mediationInterstitialAdConfiguration.getContext();
        try {
            // An absent or empty "parameter" value fails at once with code 1, and no request is
            // made.
            String adUnit = mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
            if (TextUtils.isEmpty(adUnit)){
                callback.onFailure(new AdError(1, getTag() + ": Invalid serverParameter", getTag()));
            } else {
                AdLogger.getInstance().log(getTag() + ":load " + adUnit);
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                // The load is asynchronous: this method returns before either onAdLoaded or
                // onAdFailedToLoad runs.
                AdManagerInterstitialAd.load(context
                        , adUnit
                        , adRequest
                        , new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                                super.onAdLoaded(ad);
                                AdLogger.getInstance().log(getTag() + ":onAdLoaded");

                                // The ad is stored before onSuccess so that it is already in place
                                // if the mediation layer calls showAd as soon as it learns the
                                // load succeeded.
                                interstitialAd = ad;
                                mediationInterstitialAdCallback = callback.onSuccess(BaseCEAdxInterstitial.this);

                                // The full-screen callback is attached after onSuccess, so its
                                // handlers find the mediation callback already set.
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        AdLogger.getInstance().log(getTag() + ":onAdDismissedFullScreenContent");

                                        if (mediationInterstitialAdCallback != null){
                                            // Dismissal of the full-screen ad is reported to the
                                            // mediation layer as closed.
                                            mediationInterstitialAdCallback.onAdClosed();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        AdLogger.getInstance().log(getTag() + ":onAdFailedToShowFullScreenContent");

                                        if (mediationInterstitialAdCallback != null){
                                            mediationInterstitialAdCallback.onAdFailedToShow(adError);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                        AdLogger.getInstance().log(getTag() + ":onAdShowedFullScreenContent");

                                        if (mediationInterstitialAdCallback != null){
                                            // The full-screen ad appearing is reported as opened.
                                            mediationInterstitialAdCallback.onAdOpened();
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                        AdLogger.getInstance().log(getTag() + ":onAdImpression");

                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.reportAdImpression();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdLogger.getInstance().log(getTag() + ":onAdClicked");

                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.reportAdClicked();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                                // Keeps the SDK error code and prefixes the message with the tag.
                                AdError adError = new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag());
                                callback.onFailure(adError);
                            }
                        });
            }
        } catch (Throwable throwable){
            // Synchronous errors while reading parameters or setting up the load become a code 1
            // failure with the exception's message.
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1, getTag() + ":load error:" + throwable.getMessage(), getTag()));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        AdLogger.getInstance().log(getTag() + ":showAd");

        // Showing needs an Activity. For any other Context this reports code 0 and returns without
        // touching the ad.
        if (!(context instanceof Activity)){
            if (mediationInterstitialAdCallback != null){
                mediationInterstitialAdCallback.onAdFailedToShow(new AdError(0, getTag() + ": context is not activity", getTag()));
            }
            return;
        }

        // A missing ad is reported with code 9. This happens when showAd is called before the load
        // finished or after it failed.
        if (interstitialAd != null){
            interstitialAd.show((Activity) context);
        } else {
            if (mediationInterstitialAdCallback != null){
                mediationInterstitialAdCallback.onAdFailedToShow(new AdError(9, getTag() + ": interstitialAd = null", getTag()));
            }
        }
    }


    /** The mediation callback, once the ad has loaded. */
    public MediationInterstitialAdCallback getListener() {
        return mediationInterstitialAdCallback;
    }

    /** Carries the ad to its full-screen callback. */
    public static final class CallbackHolder {
        /**
         * Fixed at construction; the holder keeps only this reference.
         */
        public final BaseCEAdxInterstitial owner;

        public CallbackHolder(BaseCEAdxInterstitial owner) {
            this.owner = owner;
        }
    }
}
