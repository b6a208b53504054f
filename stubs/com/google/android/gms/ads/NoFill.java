// Stand-in for Google Mobile Ads (play-services-ads, not served here): no ads are served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every load on the main thread, later, with a no-fill error, as a network without fill does. */
public final class NoFill {
    private NoFill() {}

    public static void answer(AdLoadCallback<?> callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
