/*
 * Loads one Google Mobile Ads native ad for a mediation request and passes it back wrapped in a
 * NativeAdMapper. loadNativeAd builds an AdLoader from the application context, the prefixed unit
 * id and the requested native options, then attaches two listeners. The forNativeAd listener
 * reports success and stores the returned native callback, while the AdListener reports load
 * failure and forwards click, impression, open and close events to that stored callback. Loading
 * is asynchronous, and events arriving before success is reported are logged but not forwarded.
 */
package com.meta.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import adlog.AdLogger;
import mapper.NativeAdMapper;

/**
 * native ad
 */
public abstract class BaseCEAdNative extends BaseCEAdapter {
    /**
     * Set only in onNativeAdLoaded; each forwarding handler checks it for null.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    /**
     * An exception anywhere in setup becomes an onFailure with code 1 instead of propagating to
     * the caller.
     */
    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback){
        Context context = mediationNativeAdConfiguration.getContext();
        try {
            final String serverParameter = mediationNativeAdConfiguration.getServerParameters().getString("parameter");
            // Null or empty parameters fail immediately with code 1 and no AdLoader is built.
            if (TextUtils.isEmpty(serverParameter)) {
                callback.onFailure(new AdError(1,getTag() + ": Invalid serverParameter",getTag()));
                return;
            }
            String adUnitId = "ca-app-pub-"+serverParameter;
            AdLogger.getInstance().log(getTag() + ":load " + adUnitId);
            // The loader gets the application context rather than the supplied one, so it holds no
            // reference to the configuration's context.
            AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), adUnitId);
            // The native options come unchanged from the mediation configuration.
            builder.withNativeAdOptions(mediationNativeAdConfiguration.getNativeAdOptions());

            builder.withAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    super.onAdClicked();
                    AdLogger.getInstance().log(getTag() + ":onAdClicked");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.reportAdClicked();
                    }
                }

                @Override public void onAdClosed() {
                    super.onAdClosed();
                    AdLogger.getInstance().log(getTag() + ":onAdClosed");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.onAdClosed();
                    }
                }

                @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                    // The failure keeps the SDK's numeric code and prefixes the tag to its
                    // message.
                    callback.onFailure(new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag()));
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdLogger.getInstance().log(getTag() + ":onAdImpression");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.reportAdImpression();
                    }
                }

                // This only logs; success is reported from onNativeAdLoaded below, which supplies
                // the mapper the callback needs.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.getInstance().log(getTag() + ":onAdLoaded");
                }

                @Override public void onAdOpened() {
                    super.onAdOpened();
                    AdLogger.getInstance().log(getTag() + ":onAdOpened");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.onAdOpened();
                        // An open is reported twice, once as opened and then as leaving the
                        // application, and always in that order.
                        mediationNativeAdCallback.onAdLeftApplication();
                    }
                }
            });

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override public void onNativeAdLoaded(NativeAd nativeAd) {
                    AdLogger.getInstance().log(getTag() + ":onNativeAdLoaded");
                    NativeAdMapper mapper = new NativeAdMapper(nativeAd);
                    // The callback that onSuccess returns is kept so later listener events reach
                    // the framework.
                    mediationNativeAdCallback = callback.onSuccess(mapper);
                }
            });

            AdLoader adLoader = builder.build();
            // The request carries no extras and both listeners fire later on the SDK's schedule.
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Throwable throwable) {
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1,getTag() + ":load error:" + throwable.getMessage(),getTag()));
        }
    }
}
