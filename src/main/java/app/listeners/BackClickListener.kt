package app.listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.activity.SearchActivity

/** The search screen's toolbar arrow: back, as the back key. */
class BackClickListener(private val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
