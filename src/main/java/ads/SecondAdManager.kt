/*
 * Second manager singleton; when its N callback runs, requestAd resets FirstAdManager through
 * onResume.
 */
package ads

import android.content.Context
import strings.StringDecoder

object SecondAdManager : AdManagerBase() {

    override fun getAdKey(): String {
        return StringDecoder.decode("", "")
    }

    override fun requestAd(context: Context) {
        FirstAdManager.onResume(context)
    }
}
