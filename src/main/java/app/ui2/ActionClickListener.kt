/*
 * Routes a click to one of three behaviours chosen by kind, so one listener class serves several
 * screens. Kind 0 expects a ContactPermissionManual2Adapter and calls its settings callback, kind
 * 1 expects an AudioTracksFragment and opens its track picker, and any other kind expects a
 * RateDialogFragment. The target is cast only when the click arrives, so the kind and the target
 * type must match.
 */
package app.ui2

import android.view.View
import app.ui.AudioTracksFragment
import app.ui.util.Analytics
import app.ui.util.AnalyticsTracker
import appcontext.AppContextHolder
import databinding.AudioTracksBinding
import rate.RateDialogFragment
import strings.StringDecoder

class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (this.kind) {
            0 -> ((this.target as ContactPermissionManual2Adapter)).let { target ->
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                target.onOpenSettings?.invoke()
            }
            1 -> ((this.target as AudioTracksFragment)).let { target ->
                AnalyticsTracker.getInstance(AppContextHolder.context)
                    .track(StringDecoder.decode("", ""))
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // The binding is forced non-null, so this click must arrive while the fragment's
                // view exists; the list's selected index becomes the picker's position argument.
                val position = (target.binding!! as AudioTracksBinding).trackList.selectedIndex()
                target.viewModel.openTrackPicker(
                    target.requireActivity(),
                    StringDecoder.decode("", ""),
                    target.launcher,
                    position,
                    -1
                )
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            else -> ((this.target as RateDialogFragment)).let { target ->
                if (target.rating == 5) {
                    // The rating toggles between the two top values: a rating of 5 drops to 4, and
                    // any other value, for example 3, jumps to 5.
                    target.setRating(4)
                } else {
                    target.setRating(5)
                }
            }
        }
    }
}
