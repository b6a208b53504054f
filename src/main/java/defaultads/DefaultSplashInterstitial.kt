/*
 * Keeps one process-wide splash interstitial loader whose ad unit comes from StringDecoder.
 */
package defaultads

import strings.StringDecoder

object DefaultSplashInterstitial {
    val loader = SplashInterstitialLoader(StringDecoder.decode("", ""))
}
