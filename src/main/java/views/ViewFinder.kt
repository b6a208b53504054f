package views

import android.view.View
import androidx.viewbinding.ViewBindings

/** Looks a child view up by id under a root (the view binding lookup, id first). */
object ViewFinder {
    @JvmStatic
    fun find(id: Int, rootView: View): View? = ViewBindings.findChildViewById(rootView, id)

    @JvmStatic
    fun a(id: Int, rootView: View): View? = find(id, rootView)

    /** The same lookup with the view's type named, as ViewBindings.findChildViewById<T> is called. */
    @JvmStatic
    @JvmName("aTyped")
    @Suppress("UNCHECKED_CAST")
    fun <T : View> a(id: Int, rootView: View): T? = find(id, rootView) as T?

    @JvmStatic
    fun findChildViewById(id: Int, rootView: View): View? = find(id, rootView)

    @JvmStatic
    fun findChild(id: Int, rootView: View): View? = find(id, rootView)

    @JvmStatic
    fun findChildById(id: Int, rootView: View): View? = find(id, rootView)
}
