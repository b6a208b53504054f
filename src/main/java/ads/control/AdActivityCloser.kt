package ads.control

import ads.AdManagerProvider
import android.app.Activity

/** The ad controller handed out by [AdManagerProvider]: closes the full-screen ad screens. */
class AdActivityCloser {

    /** Finishes the full-screen ad loading screen, if one is showing. */
    fun closeAdActivities() {
        AdManagerProvider.close()
    }

    /** Finishes [activity], the full-screen ad loading screen. */
    fun close(activity: Activity) {
        activity.finish()
    }

    /** The rate button was pressed (the user may leave for the store). No ad is shown here. */
    fun onGiveAds() {
    }

    /** The rate dialog is showing. No ad is shown here. */
    fun setAction() {
    }
}
