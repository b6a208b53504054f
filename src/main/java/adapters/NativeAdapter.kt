package adapters

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.work.j_2

/** One native ad slot: load, show into a container, release. Events go to [listener]. */
abstract class NativeAdapter {
    var listener: j_2? = null

    /** Layout direction used to lay out the native ad. */
    var direction: Int = 0

    abstract fun load(activity: Activity)

    abstract fun show(activity: Activity, parent: ViewGroup)

    abstract fun release(context: Context)

    abstract fun isLoaded(): Boolean
}
