/*
 * Loads a banner for the mediation layer from an ad unit id passed in the server parameters, then
 * relays the banner's lifecycle events back to it. loadBannerAd builds the view and starts the
 * request. Its anonymous listener turns the load result into onSuccess or onFailure and keeps the
 * returned banner callback in a field that later events are forwarded to. getView hands that same
 * view to the mediation layer, so it has content only after loadBannerAd has run.
 */
package com.meta.ads.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import flags.DebugFlags;
import adlog.AdLogger;

public abstract class BaseCEAdxBanner extends BaseCEAdapter implements MediationBannerAd {

    /**
     * Created anew by each loadBannerAd call and null until then, so getView returns null before
     * any load.
     */
    private AdManagerAdView adView;
    /**
     * Set only when the banner loads. Every forwarding handler checks it for null, so events that
     * arrive before a successful load are logged but not reported.
     */
    private MediationBannerAdCallback mediationBannerAdCallback;

    @Override
    public View getView() {
        // The debug log is written only while DebugFlags.enabled is set; the view is returned
        // either way.
        if (DebugFlags.enabled) Log.e("ad_log", "getView");

        return adView;
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        final Context context = mediationBannerAdConfiguration.getContext();
        try {
            // The ad unit id comes from the server parameter under the key "parameter". A missing
            // key gives null, and both null and an empty value fail the load with code 1 before
            // any view is created.
            String adUnit = mediationBannerAdConfiguration.getServerParameters().getString("parameter");
            if (TextUtils.isEmpty(adUnit)){
                callback.onFailure(new AdError(1, getTag() + ": Invalid serverParameter", getTag()));
            } else {
                AdLogger.getInstance().log(getTag() + ":load");
                // The view gets the size chosen by the mediation configuration and the ad unit id
                // before its listener is attached and loadAd is called.
                adView = new AdManagerAdView(context);
                adView.setAdSize(mediationBannerAdConfiguration.getAdSize());
                adView.setAdUnitId(adUnit);
                AdLogger.getInstance().log(getTag() + ":" + adView.getAdUnitId());
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AdLogger.getInstance().log(getTag() + ":onAdLoaded");
                        // The callback returned by onSuccess is what the open, click, close and
                        // impression handlers forward to.
                        mediationBannerAdCallback = callback.onSuccess(BaseCEAdxBanner.this);

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                        // Keeps the SDK's error code but prefixes the message with the tag, so a
                        // message "No fill" becomes the tag followed by ":No fill".
                        AdError adError = new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag());
                        callback.onFailure(adError);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdLogger.getInstance().log(getTag() + ":onAdOpened");

                        // An opened banner is reported both as opened and as leaving the
                        // application.
                        if (mediationBannerAdCallback != null){
                            mediationBannerAdCallback.onAdOpened();
                            mediationBannerAdCallback.onAdLeftApplication();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdLogger.getInstance().log(getTag() + ":onAdClicked");

                        if (mediationBannerAdCallback != null){
                            mediationBannerAdCallback.reportAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdLogger.getInstance().log(getTag() + ":onAdClosed");

                        if (mediationBannerAdCallback != null){
                            mediationBannerAdCallback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdLogger.getInstance().log(getTag() + ":onAdImpression");

                        if (mediationBannerAdCallback != null){
                            mediationBannerAdCallback.reportAdImpression();
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Throwable throwable){
            // Any Throwable raised while reading parameters or setting up the view becomes a code
            // 1 failure carrying its message, so a synchronous setup error still produces a
            // failure callback.
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1, getTag() + ":load error:" + throwable.getMessage(), getTag()));
        }
    }

}
