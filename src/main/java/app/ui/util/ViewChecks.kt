package app.ui.util

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** True when the fragment's view can't be touched: no [binding], or the fragment is not attached to a running activity. */
fun Fragment.isViewInvalid(binding: ViewBinding?): Boolean = isFragmentUnusable(binding)

/** The same check called with the fragment as first argument. */
fun isFragmentUnusable(fragment: Fragment, binding: ViewBinding?): Boolean = fragment.isFragmentUnusable(binding)

fun android.view.View.onClick(action: () -> Unit) = setOnClickListener { action() }
