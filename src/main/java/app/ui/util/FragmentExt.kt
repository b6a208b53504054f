package app.ui.util

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding as a_2

/**
 * Returns true when [binding] is null or the fragment is not attached to a running activity.
 */
fun Fragment.isFragmentUsable(binding: a_2?): Boolean = !(binding != null && isAdded && !isDetached && activity != null && activity?.isFinishing != true)
