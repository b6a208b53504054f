package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.view.NoTouchSeekBar

/** layout_progress_dialog_new. The progress callback of the editors reaches the same views as [title] (the title
 *  text), [subtitle] (the opening parenthesis), [percent], [detail] (the percent sign) and [progressBar]. */
class ExportProgressBinding(
    private val rootView: ConstraintLayout,
    val btnCancel: TextView,
    val noTouchSeekBar: NoTouchSeekBar,
    val tvLeftParenthesis: TextView,
    val tvPercentageNumber: TextView,
    val tvPercentageSymbol: TextView,
    val tvTitleText: TextView,
) : ViewBinding {
    val title: TextView get() = tvTitleText
    val subtitle: TextView get() = tvLeftParenthesis
    val percent: TextView get() = tvPercentageNumber
    val detail: TextView get() = tvPercentageSymbol
    val progressBar: NoTouchSeekBar get() = noTouchSeekBar

    override fun getRoot(): ConstraintLayout = rootView
}
