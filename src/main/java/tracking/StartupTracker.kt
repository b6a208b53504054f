package tracking

import android.app.Activity
import android.os.Process
import android.os.SystemClock
import app.ui.util.Analytics
import strings.StringDecoder

/** Logs, once a process, how long the start took until the home screen (ms). */
class StartupTracker {
    fun track(activity: Activity) {
        if (tracked) return
        tracked = true
        Analytics.logEvent(
            StringDecoder.decode("", ""),
            (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).toString()
        )
    }

    companion object {
        private var tracked = false
    }
}
