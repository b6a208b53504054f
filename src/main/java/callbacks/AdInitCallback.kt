package callbacks

import appcontext.AppContextHolder
import defaultads.DefaultBackupInterstitial
import defaultads.DefaultSplashInterstitial

/** Runs once the ad SDK is initialised: starts loading the splash interstitials. */
object AdInitCallback : () -> Unit {
    override fun invoke() {
        DefaultSplashInterstitial.loader.load(AppContextHolder.application)
        DefaultBackupInterstitial.loader.load(AppContextHolder.application)
    }
}
