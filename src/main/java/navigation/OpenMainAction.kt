package navigation

import android.app.Activity
import android.content.Intent

/** Opens the main screen and closes [activity]. */
class OpenMainAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing || activity.isDestroyed) return
        // by name: the main screen is built apart from the splash
        activity.startActivity(Intent().setClassName(activity, MAIN_ACTIVITY))
        activity.finish()
    }

    private companion object {
        const val MAIN_ACTIVITY = "bravevel.mp3cutter.musiceditor.activity.MainActivity"
    }
}
