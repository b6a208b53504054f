/*
 * Keeps one process-wide backup splash interstitial loader whose ad unit comes from StringDecoder.
 */
package defaultads

import strings.StringDecoder

object DefaultBackupInterstitial {
    val loader = SplashInterstitialLoader(StringDecoder.decode("", ""))
}
