/*
 * Forwards show and load requests to the registered ad manager, or does nothing when no manager is
 * registered.
 */
package bravevel.mp3cutter.musiceditor.activity

import strings.StringDecoder
import m3.AdResultListener

class FirstAdCallback : AdResultListener {

    override fun showAd(show: Boolean) {
        val manager = sc.AdRegistry.manager ?: return
        // The show argument is unused; true is always passed.
        manager.showAd(StringDecoder.decode("", ""), true, FirstAdCallbackShowAction)
    }

    override fun loadAd() {
        val manager = sc.AdRegistry.manager ?: return
        manager.loadAd(StringDecoder.decode("", ""), FirstAdCallbackLoadAction)
    }
}
