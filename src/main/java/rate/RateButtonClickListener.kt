/*
 * Forwards a click on the rate button to the dialog fragment's handler.
 */
package rate

import android.view.View

/** The rate button. */
class RateButtonClickListener(private val fragment: RateDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.onRateButtonClicked()
    }
}
