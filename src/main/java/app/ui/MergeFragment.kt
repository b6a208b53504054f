package app.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.query.SongQuery
import app.ringtone.MergerOutputViewModel
import f4.Refreshable

/** The search screen's merge tab: the query's matches in the merger output folder. */
class MergeFragment : BaseSearchFragment(), Refreshable {
    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, MergerOutputViewModel.ViewModelFactory())[MergerOutputViewModel::class.java]
    }

    override fun applyResult(result: SongQuery) {}
}
