/*
 * Loads a Google Mobile Ads interstitial for a mediation request and shows it when the mediation
 * framework asks. loadInterstitialAd prefixes the server parameter to form a unit id and loads
 * asynchronously; on success it keeps the ad, installs a full-screen content callback wrapping the
 * context and this adapter, and stores the callback that onSuccess returns. showAd then needs an
 * Activity and a loaded ad, and otherwise reports a show failure through that stored callback. The
 * static getMediationCallback lets other package classes reach the stored callback.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import adlog.AdLogger;

/**
 * Base interstitial ad.
 */
public abstract class BaseCEAdInterstitial extends BaseCEAdapter implements MediationInterstitialAd {
    /**
     * Null until onAdLoaded; showAd reports code 9 while it stays null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Returned by onSuccess; show failures are silently dropped while this is null.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    @Override public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                             final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        Context context = mediationInterstitialAdConfiguration.getContext();
        try {
            final String serverParameter = mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
            // Null or empty parameters fail with code 1 without starting any load.
            if (TextUtils.isEmpty(serverParameter)) {
                callback.onFailure(new AdError(1,getTag() + ": Invalid serverParameter",getTag()));
                return;
            }

            // The full unit id is the fixed prefix plus the parameter, e.g. "X" gives
            // "ca-app-pub-X".
            String adUnitId = "ca-app-pub-"+serverParameter;
            AdLogger.getInstance().log(getTag() + ":load " + adUnitId);

            InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");

                    // The SDK code is kept and the tag is prefixed to the message so the failing
                    // adapter can be identified.
                    AdError adError = new AdError(loadAdError.getCode(),getTag() + ":" + loadAdError.getMessage(),getTag());
                    callback.onFailure(adError);
                }

                @Override public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    AdLogger.getInstance().log(getTag() + ":onAdLoaded");

                    BaseCEAdInterstitial.this.interstitialAd = interstitialAd;
                    // The full-screen callback is installed before onSuccess, so it is already in
                    // place by the time the framework can call showAd.
                    interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenListener(new InterstitialLoadWrapper(context, BaseCEAdInterstitial.this)));
                    mediationInterstitialAdCallback = callback.onSuccess(BaseCEAdInterstitial.this);
                }
            });

        } catch (Throwable throwable) {
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1,getTag() + ":load error:" + throwable.getMessage(),getTag()));
        }
    }

    /**
     * Call only after a successful load; a non-Activity context is rejected first with the
     * internal-error code, before the ad is checked.
     */
    @Override public void showAd(Context context) {
        AdLogger.getInstance().log(getTag() + ":showAd");
        if (!(context instanceof Activity)) {
            if (mediationInterstitialAdCallback != null) {
                AdError adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,getTag() + ": context is not activity",getTag());
                mediationInterstitialAdCallback.onAdFailedToShow(adError);
            }
            return;
        }
        if (interstitialAd != null) {
            // The cast is safe only because the instanceof check above has already returned for
            // any other context.
            interstitialAd.show((Activity) context);
        } else {
            if (mediationInterstitialAdCallback != null) {
                AdError adError = new AdError(9,getTag() + ": interstitialAd = null",getTag());
                mediationInterstitialAdCallback.onAdFailedToShow(adError);
            }
        }
    }

    /** The mediation callback of [interstitial], once it has loaded. */
    static MediationInterstitialAdCallback getMediationCallback(BaseCEAdInterstitial interstitial) {
        // Static package-level access to a private field; gives null when called before
        // onAdLoaded.
        return interstitial.mediationInterstitialAdCallback;
    }
}
