/*
 * Starts loading two interstitials with the application object; each call to start calls load on
 * both again.
 */
package preload

import altads.AltBackupInterstitial
import altads.AltSplashInterstitial
import appcontext.AppContextHolder

/** Preloads the alternative flow's interstitials. */
object AdPreloader {
    fun start() {
        AltSplashInterstitial.loader.load(AppContextHolder.application)
        AltBackupInterstitial.loader.load(AppContextHolder.application)
    }
}
