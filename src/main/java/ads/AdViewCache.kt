/*
 * Process-wide holder of the last ad parent, kept by weak reference.
 */
package ads

import android.view.ViewGroup
import java.lang.ref.WeakReference

object AdViewCache {

    var cachedHeight: Int? = null
    var parentRef: WeakReference<ViewGroup>? = null
}
