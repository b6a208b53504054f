package u4

import android.view.View
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.view.SearchItemTitleView

/** A section title of the search results: opens the search screen's tab of that name. */
class SearchItemTitleClickListener(private val title: String, private val view: SearchItemTitleView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = view.context as? SearchActivity ?: return
        val tabs = activity.binding.tabs
        for (i in 0 until tabs.tabCount) {
            if (tabs.getTabAt(i)?.text == title) activity.binding.viewpager.currentItem = i
        }
    }
}
