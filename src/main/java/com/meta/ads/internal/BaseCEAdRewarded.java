/*
 * Loads a Google Mobile Ads rewarded ad for a mediation request, shows it on demand and forwards
 * earned rewards. loadRewardedAd builds the unit id from the server parameter and loads
 * asynchronously; on success it keeps the ad and the callback that onSuccess returns, then
 * installs a full-screen content callback given a CallbackHolder for this adapter. showAd needs an
 * Activity and a loaded ad, otherwise it reports a show failure. getListener exposes the stored
 * callback to other classes.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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

/**
 * rewarded ad base class
 */
public abstract class BaseCEAdRewarded extends BaseCEAdapter implements MediationRewardedAd {
    /**
     * Null until onAdLoaded; showAd reports code 9 while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Null before a successful load, in which case show failures and rewards are dropped.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        Context context = mediationRewardedAdConfiguration.getContext();
        try {
            final String serverParameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");

            // Null or empty parameters fail with code 1 before any load starts.
            if (TextUtils.isEmpty(serverParameter)) {
                callback.onFailure(new AdError(1,getTag() + ": Invalid serverParameter",getTag()));
                return;
            }

            // e.g. a parameter "X" yields "ca-app-pub-X".
            String adUnitId = "ca-app-pub-"+serverParameter;
            AdLogger.getInstance().log(getTag() + ":load " + adUnitId);

            RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLogger.getInstance().log(getTag() + ":onAdFailedToLoad");
                    // The SDK code is kept and the tag is prefixed to the message.
                    AdError adError = new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(),getTag());
                    callback.onFailure(adError);
                }

                @Override public void onAdLoaded(RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    AdLogger.getInstance().log(getTag() + ":onAdLoaded");

                    BaseCEAdRewarded.this.rewardedAd = rewardedAd;
                    // Stored before the full-screen callback is installed, so getListener already
                    // returns it when that callback is created.
                    mediationRewardedAdCallback = callback.onSuccess(BaseCEAdRewarded.this);
                    rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(new CallbackHolder(BaseCEAdRewarded.this)));
                }
            });

        } catch (Throwable throwable) {
            AdLogger.getInstance().log(getTag() + ":load error:" + throwable.getMessage());
            callback.onFailure(new AdError(1,getTag() + ":load error:" + throwable.getMessage(),getTag()));
        }
    }

    /**
     * A non-Activity context is rejected with the internal-error code before the loaded ad is
     * checked.
     */
    @Override public void showAd(Context context) {
        AdLogger.getInstance().log(getTag() + ":showAd");
        if (!(context instanceof Activity)) {
            if (mediationRewardedAdCallback != null) {
                AdError adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,getTag() + ": context is not activity",getTag());
                mediationRewardedAdCallback.onAdFailedToShow(adError);
            }
            return;
        }
        if (rewardedAd != null) {
            // The reward listener is created per show and reads the stored callback when the
            // reward arrives, not when show is called.
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mediationRewardedAdCallback != null) {
                        mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                }
            });
        } else {
            if (mediationRewardedAdCallback != null) {
                // Reached when showAd runs before any successful load.
                AdError adError = new AdError(9,getTag() + ": rewardedAd = null",getTag());
                mediationRewardedAdCallback.onAdFailedToShow(adError);
            }
        }
    }

    /** The mediation callback, once the ad has loaded. */
    public MediationRewardedAdCallback getListener() {
        // Null until onSuccess has returned a callback in onAdLoaded.
        return mediationRewardedAdCallback;
    }

    /** Carries the ad to its full-screen callback. */
    public static final class CallbackHolder {
        /**
         * Final, so a holder always refers to the adapter it was created with.
         */
        public final BaseCEAdRewarded owner;

        public CallbackHolder(BaseCEAdRewarded owner) {
            this.owner = owner;
        }
    }
}
