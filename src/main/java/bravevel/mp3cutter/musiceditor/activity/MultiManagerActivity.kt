package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.listeners.MultiClickListener
import app.ui.BaseAudioFragment
import app.ui.OutputAllFragment
import app.ui.OutputMergerFragment
import app.ui.OutputMixerFragment
import app.ui.OutputTrimmerFragment
import base.BaseActivity
import bravevel.mp3cutter.musiceditor.R

/**
 * The multi-manager screen: the output list of the page it was opened from (0 all, 1 trim, 2 merge, 3 mix)
 * with its selection. Its back button runs MultiClickListener kind 0, which closes it; the bar's other
 * buttons select all (or none, when all are), share, merge and delete the selected songs.
 */
class MultiManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_manager)
        findViewById<View>(R.id.iv_back).setOnClickListener(MultiClickListener(this, 0))
        val page = { fragment as BaseAudioFragment }
        findViewById<View>(R.id.select_all).setOnClickListener { page().selectAll(page().getSelectedCount() < page().songs.size) }
        findViewById<View>(R.id.btn_share).setOnClickListener { page().shareSelected() }
        findViewById<View>(R.id.btn_merge).setOnClickListener { page().mergeSelected() }
        findViewById<View>(R.id.btn_delete).setOnClickListener { page().deleteSelected() }
    }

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
