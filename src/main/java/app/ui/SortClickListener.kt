/*
 * Click handler that opens a SongSortBottomSheet for ringtone outputs, preselected with the
 * current sort type or SORT_DEFAULT when none is set, and then logs an analytics event. The chosen
 * arrangement is passed to updateSortArrangement.
 */
package app.ui

import android.view.View
import strings.StringDecoder
import app.ui.util.Analytics

class SortClickListener(
    private val fragment: RingtoneDeviceFragment
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        val d = fragment
        if (d.viewModel != null) {
            SongSortBottomSheet.create(
                listOf(Module.RINGTONE_OUTPUTS),
                d.viewModel!!.sortState.value?.selectedType ?: SORT_DEFAULT
            ) { d.viewModel?.updateSortArrangement(it) }.show(d.childFragmentManager, StringDecoder.decode("", ""))
            Analytics.logEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }
}
