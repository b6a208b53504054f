/*
 * Shared ad source that builds an AdResult from the current consent state and logs that state.
 */
package app.ads

import android.app.Activity

import strings.StringDecoder

import app.ui.util.ConsentManager

import logging.AdLogger

import result.AdResult

object DefaultAdSource : AdSource() {

    fun getName(): String =
        StringDecoder.decode("", "")

    fun loadAd(activity: Activity): AdResult {
        // Obtains the manager for this activity before canRequestAds is queried.
        ConsentManager.getInstance(activity)
        val canRequest = ConsentManager.canRequestAds()
        AdLogger.getInstance()
        AdLogger.log(getName() + StringDecoder.decode("", "") + StringDecoder.decode("", "") + StringDecoder.decode("", "") + canRequest)
        return AdResult(canRequest)
    }
}
