/*
 * Holds one splash interstitial loader, made once when this object is first used.
 */
package altads

import defaultads.SplashInterstitialLoader
import strings.StringDecoder

object AltSplashInterstitial {
    val loader = SplashInterstitialLoader(StringDecoder.decode("", ""))
}
