package app.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.query.SongQuery
import app.ringtone.TrimmerOutputViewModel
import f4.Refreshable

/** The search screen's trim tab: the query's matches in the trimmer output folder. */
class TrimFragment : BaseSearchFragment(), Refreshable {
    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, TrimmerOutputViewModel.ViewModelFactory())[TrimmerOutputViewModel::class.java]
    }

    override fun applyResult(result: SongQuery) {}
}
