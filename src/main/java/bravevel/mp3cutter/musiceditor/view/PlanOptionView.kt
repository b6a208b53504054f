package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One plan row of the billing page: its name (the view's text) and its [price]. */
class PlanOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private val label: CharSequence = text

    var price: String = ""
        set(value) {
            field = value
            text = if (value.isEmpty()) label else "$label  $value"
        }
}
