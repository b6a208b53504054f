/*
 * Loads a native ad for the mediation layer through an AdLoader and hands it back wrapped in an
 * AdxNativeAdMapper. Two listeners cooperate. The native-ad listener reports success and keeps the
 * callback returned by onSuccess. The ad listener reports load failures and relays open, click,
 * close and impression events to that kept callback. Unlike the banner and full-screen classes,
 * this class holds no reference to the loaded ad; the mapper is given it instead.
 */
package com.meta.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import adlog.AdLogger;
import mapper.AdxNativeAdMapper;

public abstract class BaseCEAdxNative extends BaseCEAdapter {

    /**
     * Filled in by onNativeAdLoaded. The event handlers skip forwarding while it is null, so
     * events that come before a successful load are only logged.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        final Context context = mediationNativeAdConfiguration.getContext();
        try {
            String adUnit = mediationNativeAdConfiguration.getServerParameters().getString("parameter");
            // A null or empty "parameter" value fails with code 1 before any loader is built.
            if (TextUtils.isEmpty(adUnit)){
                callback.onFailure(new AdError(1, getTag() + ": Invalid serverParameter", getTag()));
            } else {
                AdLogger.getInstance().log(getTag() + ":load " + adUnit);
                // The loader is built with the application context rather than the configuration's
                // context, and with the native ad options the mediation request supplied.
                AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), adUnit);
                builder.withNativeAdOptions(mediationNativeAdConfiguration.getNativeAdOptions());
                builder.withAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Success is not reported here. onNativeAdLoaded further down calls
                        // onSuccess with the mapped ad, so this handler only logs.
                        AdLogger.getInstance().log(getTag() + ":onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                        // Keeps the SDK error code and prefixes the message with the tag.
                        callback.onFailure(new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag()));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdLogger.getInstance().log(getTag() + ":onAdOpened");

                        if (mediationNativeAdCallback != null){
                            // An open is reported both as opened and as leaving the application.
                            mediationNativeAdCallback.onAdOpened();
                            mediationNativeAdCallback.onAdLeftApplication();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdLogger.getInstance().log(getTag() + ":onAdClicked");

                        if (mediationNativeAdCallback != null){
                            mediationNativeAdCallback.reportAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdLogger.getInstance().log(getTag() + ":onAdClosed");

                        if (mediationNativeAdCallback != null){
                            mediationNativeAdCallback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdLogger.getInstance().log(getTag() + ":onAdImpression");

                        if (mediationNativeAdCallback != null){
                            mediationNativeAdCallback.reportAdImpression();
                        }
                    }
                });
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        AdLogger.getInstance().log(getTag() + ":onNativeAdLoaded");
                        // The loaded ad is wrapped in the mapper, which is what the mediation
                        // layer receives; the returned callback feeds the forwarding handlers
                        // above.
                        AdxNativeAdMapper nativeAdMapper = new AdxNativeAdMapper(nativeAd);
                        mediationNativeAdCallback = callback.onSuccess(nativeAdMapper);
                    }
                });
                AdLoader adLoader = builder.build();
                AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();
                // Starts the asynchronous load with an ad manager request built with no extra
                // settings.
                adLoader.loadAd(adManagerAdRequest);
            }
        } catch (Throwable throwable){
            // Synchronous setup errors become a code 1 failure carrying the exception's message.
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1, getTag() + ":load error:" + throwable.getMessage(), getTag()));
        }
    }

}
