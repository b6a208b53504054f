package bravevel.mp3cutter.musiceditor.view.tips

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ui.util.prefs

/** The cut screen's tips button: it shows the first-run tips again; they show on open until they are once closed. */
class TipsView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun needShowTips() = !prefs.getBoolean(KEY, false)

    fun setNeedShowTips(need: Boolean) = prefs.edit().putBoolean(KEY, !need).apply()

    private companion object {
        const val KEY = "cut_tips_closed"
    }
}
