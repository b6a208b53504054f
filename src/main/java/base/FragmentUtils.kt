package base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /** Adds [fragment] (a dialog shows itself) under its class name. */
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        fragmentManager.beginTransaction().add(fragment, fragment.javaClass.simpleName).commitAllowingStateLoss()
    }
}
