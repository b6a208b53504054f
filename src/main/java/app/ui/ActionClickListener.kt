/*
 * Handles a click by branching on an integer action code. Code 0 treats the target as an
 * AudioTracksFragment: it records analytics events and opens the track picker at the list's
 * selected position. Any other code treats the target as a RateDialogFragment and toggles its
 * rating. If the target is not the fragment type its code expects, the cast throws
 * ClassCastException.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import app.ui.util.Analytics
import app.ui.util.AnalyticsTracker
import strings.StringDecoder
import appcontext.AppContextHolder
import rate.RateDialogFragment

/**
 * actionType selects the branch in onClick; only 0 is singled out, and every other value takes the
 * rating branch.
 */
class ActionClickListener(
    private val target: Fragment,
    private val actionType: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                val tracksFragment = target as AudioTracksFragment
                AnalyticsTracker.getInstance(AppContextHolder.appContext).track(StringDecoder.decode("", ""))
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                val position = tracksFragment.binding.trackList.selectedIndex()
                tracksFragment.viewModel.openTrackPicker(
                    tracksFragment.requireActivity(), StringDecoder.decode("", ""), tracksFragment.launcher,
                    position,
                    -1
                )
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }

            else -> {
                val rateDialog = target as RateDialogFragment
                // Toggles between 3 and 2: a rating of 3 becomes 2, and any other rating, e.g. 5
                // or 2, becomes 3.
                if (rateDialog.rating == 3) {
                    rateDialog.setRating(2)
                } else {
                    rateDialog.setRating(3)
                }
            }
        }
    }

}
