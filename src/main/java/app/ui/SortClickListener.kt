package app.ui

import android.view.View
import settings.ItemListProvider
import app.sort.SortDialogFragment
import strings.StringDecoder
import app.ui.util.Analytics

class SortClickListener(
    private val fragment: RingtoneDeviceFragment
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        val d = fragment
        if (d.viewModel != null) {
            SortDialogFragment.show(
                d.childFragmentManager,
                d.viewModel!!.sortStatus,
                ItemListProvider(),
                StringDecoder.decode("", ""),
                androidx.fragment.app.z0_2(d)
            )
            Analytics.logEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }
}
