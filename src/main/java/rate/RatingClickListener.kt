package rate

import android.view.View

/** Star 1: picks one star, or clears the rating when one star is already picked. */
class RatingClickListener(private val fragment: RateDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.setRating(if (fragment.rating == 1) RateDialogFragment.NONE else 1)
    }
}
