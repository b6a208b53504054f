package handlers

import android.view.View
import bravevel.mp3cutter.musiceditor.view.SettingsCategoryItemView

/** Click on a settings category row: hands the row and its data to the row's click callback. */
class CategoryClickListener(private val view: SettingsCategoryItemView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val data = view.data ?: return
        view.itemClick?.invoke(v, data)
    }
}
