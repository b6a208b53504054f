package u4

import android.view.View
import bravevel.mp3cutter.musiceditor.view.RingtoneItemView

/** Click on a ringtone setting row: hands the row's item to its click callback. */
class RingtoneItemClickListener(private val view: RingtoneItemView) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = view.item ?: return
        view.onClick(item)
    }
}
