package app.listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.activity.SearchActivity

/** The search screen's clear icon (0): empties the query. */
class ClearClickListener(private val activity: SearchActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.binding.query.setText("")
        }
    }
}
