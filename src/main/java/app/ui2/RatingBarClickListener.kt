package app.ui2

import android.view.View
import rate.RateDialogFragment

/** Star 4 of the rate dialog: picks four stars, or goes back to three when four are already picked. */
class RatingBarClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            else -> {
                val fragment = target as RateDialogFragment
                fragment.setRating(if (fragment.rating == 4) 3 else 4)
            }
        }
    }
}
