/*
 * A PlayerFragment that returns 0 for both resource ids and gets a PlaybackViewModel from its
 * Factory, scoped to this fragment.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import app.ringtone.PlaybackViewModel

class ViewModelFragment : PlayerFragment() {

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun getTitleResId(): Int = 0

    override fun initViewModel() {
        viewModel = ViewModelProvider(this, PlaybackViewModel.Factory()).get(PlaybackViewModel::class.java)
    }
}
