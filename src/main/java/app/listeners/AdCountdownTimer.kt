package app.listeners

import android.os.CountDownTimer
import m3.AdResultListener

/** Gives up waiting for the ad after [millis]: the listener hears it was not shown. */
class AdCountdownTimer(millis: Long, private val listener: AdResultListener) : CountDownTimer(millis, millis) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        listener.showAd(false)
    }
}
