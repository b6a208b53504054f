package rate

import android.view.View

/** Star 2: picks two stars, or goes back to one when two are already picked. */
class DismissClickListener(private val fragment: RateDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.setRating(if (fragment.rating == 2) 1 else 2)
    }
}
