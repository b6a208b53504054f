/*
 * Holds one splash interstitial loader, created when this object is first used.
 */
package altads

import defaultads.SplashInterstitialLoader
import strings.StringDecoder

object AltBackupInterstitial {
    val loader = SplashInterstitialLoader(StringDecoder.decode("", ""))
}
