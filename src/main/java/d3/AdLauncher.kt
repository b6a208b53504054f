package d3

import android.app.Activity
import androidx.datastore.preferences.protobuf.w0
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Shows a full-screen ad between two screens (an output tab change): never to a pro user, and only once one has loaded. */
object AdLauncher {
    fun show(activity: Activity, adUnitId: String, placement: Int) {
        if (w0.j()) return
        InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                if (!activity.isFinishing) ad.show(activity)
            }
        })
    }
}
