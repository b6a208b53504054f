package rating

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import rate.RateDialogFragment

/** Opens the rate dialog; [isAsk] picks the "AskRate_n" event names the dialog logs. */
object PolicyOpener {

    fun open(activity: FragmentActivity, isAsk: Boolean) {
        val dialog = RateDialogFragment()
        dialog.arguments = bundleOf("param_isAsk" to isAsk)
        dialog.show(activity.supportFragmentManager, "RateDialogFragment")
    }
}
