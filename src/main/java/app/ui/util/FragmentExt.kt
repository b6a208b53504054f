package app.ui.util

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Returns true when [binding] is null or the fragment is not attached to a running activity.
 */
fun Fragment.isFragmentUnusable(binding: ViewBinding?): Boolean = !(binding != null && isAdded && !isDetached && activity != null && activity?.isFinishing != true)
