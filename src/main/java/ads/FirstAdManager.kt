/*
 * First manager singleton; when its N callback runs, requestAd resets SecondAdManager through
 * onResume.
 */
package ads

import android.content.Context
import strings.StringDecoder

object FirstAdManager : AdManagerBase() {

    override fun requestAd(context: Context) {
        SecondAdManager.onResume(context)
    }

    override fun getAdKey(): String {
        return StringDecoder.decode("", "")
    }
}
