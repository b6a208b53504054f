package app.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.query.SongQuery
import app.ringtone.MixerOutputViewModel
import f4.Refreshable

/** The search screen's mix tab: the query's matches in the mixer output folder. */
class MixFragment : BaseSearchFragment(), Refreshable {
    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, MixerOutputViewModel.ViewModelFactory())[MixerOutputViewModel::class.java]
    }

    override fun applyResult(result: SongQuery) {}
}
