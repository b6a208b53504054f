package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.ui.OutputAllFragment
import app.ui.OutputMergerFragment
import app.ui.OutputMixerFragment
import app.ui.OutputTrimmerFragment
import base.BaseActivity

/**
 * The multi-manager screen: the output list of the page it was opened from (0 all, 1 trim, 2 merge, 3 mix)
 * with its selection. Its back button runs MultiClickListener kind 0, which closes it.
 */
class MultiManagerActivity : BaseActivity() {

    override fun createFragment(): Fragment = when (intent.getIntExtra(EXTRA_PAGE, 0)) {
        1 -> OutputTrimmerFragment()
        2 -> OutputMergerFragment()
        3 -> OutputMixerFragment()
        else -> OutputAllFragment()
    }

    companion object {
        const val EXTRA_PAGE = "page"

        fun start(context: Context, page: Int) {
            context.startActivity(Intent(context, MultiManagerActivity::class.java).putExtra(EXTRA_PAGE, page))
        }
    }
}
