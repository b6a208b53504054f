package adapters

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.work.j_2

/** One banner ad slot: load, show into a container, release. Events go to [listener]. */
abstract class BannerAdapter {
    var listener: j_2? = null

    abstract fun load(activity: Activity)

    abstract fun show(activity: Activity, parent: ViewGroup)

    abstract fun release(context: Context)

    abstract fun isLoaded(): Boolean
}
