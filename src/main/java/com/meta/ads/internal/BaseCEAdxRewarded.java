/*
 * Loads a rewarded ad for the mediation layer and shows it on request, forwarding its events and
 * the earned reward. loadRewardedAd reads the ad unit id and starts an asynchronous load. On
 * success it stores the ad, takes the mediation callback from onSuccess, and attaches a
 * full-screen callback that relays show, dismiss, impression and click events. showAd depends on
 * that stored state: it needs an Activity context and a loaded ad, and reports a failure to show
 * otherwise. The reward itself reaches the mediation callback through the listener passed to show.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adlog.AdLogger;

public abstract class BaseCEAdxRewarded extends BaseCEAdapter implements MediationRewardedAd {

    /**
     * Set only when the load succeeds; showAd reports code 9 while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Null until onSuccess returns. Every forwarding path, including failures to show and rewards,
     * is skipped while it is null.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        final Context context = mediationRewardedAdConfiguration.getContext();
        try {
            // The ad unit id is read from the "parameter" key; a null or empty value fails with
            // code 1 and no request is sent.
            String adUnit = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
            if (TextUtils.isEmpty(adUnit)){
                callback.onFailure(new AdError(1, getTag() + ": Invalid serverParameter", getTag()));
            } else {
                AdLogger.getInstance().log(getTag() + ":load " + adUnit);
                // Unlike the interstitial, which uses an ad manager request, the rewarded ad is
                // loaded with a plain AdRequest.
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(context
                        , adUnit
                        , adRequest
                        , new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                super.onAdLoaded(ad);
                                AdLogger.getInstance().log(getTag() + ":onAdLoaded");

                                // Storing the ad before onSuccess means showAd can already find it
                                // once the mediation layer learns of the success.
                                rewardedAd = ad;
                                mediationRewardedAdCallback = callback.onSuccess(BaseCEAdxRewarded.this);

                                // Attached after onSuccess, so the handlers find the mediation
                                // callback already set.
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        AdLogger.getInstance().log(getTag() + ":onAdDismissedFullScreenContent");

                                        if (mediationRewardedAdCallback != null){
                                            // Dismissal of the full-screen ad is reported as
                                            // closed.
                                            mediationRewardedAdCallback.onAdClosed();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        AdLogger.getInstance().log(getTag() + ":onAdFailedToShowFullScreenContent");

                                        if (mediationRewardedAdCallback != null){
                                            mediationRewardedAdCallback.onAdFailedToShow(adError);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                        AdLogger.getInstance().log(getTag() + ":onAdShowedFullScreenContent");

                                        if (mediationRewardedAdCallback != null){
                                            mediationRewardedAdCallback.onAdOpened();
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                        AdLogger.getInstance().log(getTag() + ":onAdImpression");

                                        if (mediationRewardedAdCallback != null) {
                                            mediationRewardedAdCallback.reportAdImpression();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        AdLogger.getInstance().log(getTag() + ":onAdClicked");

                                        if (mediationRewardedAdCallback != null) {
                                            mediationRewardedAdCallback.reportAdClicked();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                                // The SDK error code is kept, and the tag is prefixed to the
                                // message.
                                AdError adError = new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag());
                                callback.onFailure(adError);
                            }

                        });
            }
        } catch (Throwable throwable){
            // Synchronous exceptions while reading parameters or setting up the load become a code
            // 1 failure carrying the message.
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1, getTag() + ":load error:" + throwable.getMessage(), getTag()));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        AdLogger.getInstance().log(getTag() + ":showAd");

        // A non-Activity context fails with code 0 and returns before the ad is touched.
        if (!(context instanceof Activity)){
            if (mediationRewardedAdCallback != null){
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(0, getTag() + ": context is not activity", getTag()));
            }
            return;
        }

        if (rewardedAd != null){
            // The reward item from the SDK is passed on unchanged, but only if the mediation
            // callback exists.
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (mediationRewardedAdCallback != null) {
                        mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                }
            });
        } else {
            // A missing ad, as before a load completes or after it failed, is reported with code
            // 9.
            if (mediationRewardedAdCallback != null){
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(9, getTag() + ": rewardedAd = null", getTag()));
            }
        }
    }


    /** The mediation callback, once the ad has loaded. */
    public MediationRewardedAdCallback getListener() {
        return mediationRewardedAdCallback;
    }

    /** Carries the ad to its full-screen callback. */
    public static final class CallbackHolder {
        /**
         * Fixed at construction; the holder keeps only this reference.
         */
        public final BaseCEAdxRewarded owner;

        public CallbackHolder(BaseCEAdxRewarded owner) {
            this.owner = owner;
        }
    }
}
