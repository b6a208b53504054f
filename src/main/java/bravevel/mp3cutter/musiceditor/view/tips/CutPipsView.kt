/*
 * Builds a tip bubble by inflating R.layout.tips_view into this LinearLayout, showing only the
 * arrows the caller asks for and filling in the title and action texts. The title's width is set
 * once in init from the measured text, so changing the text later does not resize it. Callers
 * reach the arrows through arrowTop and getArrowBottom, and setAction wires their click handler to
 * the action text.
 */
package bravevel.mp3cutter.musiceditor.view.tips

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2

class CutPipsView(
    context: Context,
    title: String,
    actionText: String,
    showTopArrow: Boolean = false,
    showBottomArrow: Boolean = false,
    width: Int = m0_2.h(146)
) : LinearLayout(context, null, 0) {
    init {
        LayoutInflater.from(context).inflate(R.layout.tips_view, this, true)
        val arrowTop = findViewById<View>(R.id.arrow_top)
        arrowTop.visibility = if (showTopArrow) View.VISIBLE else View.GONE
        val arrowBottom = findViewById<View>(R.id.arrow_bottom)
        arrowBottom.visibility = if (showBottomArrow) View.VISIBLE else View.GONE

        val tv = findViewById<TextView>(R.id.title)
        tv.text = title
        val screenWidth = context.resources.displayMetrics.widthPixels
        val paint = tv.paint
        val textLen = paint.measureText(title)
        val params = tv.layoutParams
        val maxWidth = (screenWidth - m0_2.h(80))
        // Example, supposing width resolves to 400 px: a 300 px title keeps 400. A 500 px title
        // gets m, which is 500 plus m0_2.h(40) truncated to Int, unless m reaches screen width
        // minus m0_2.h(80), which is then the width.
        val m = (m0_2.h(40) + textLen).toInt()
        // Keep the given width unless the text is wider; then fit the text, capped by the screen width
        params.width = if (textLen < width) width else if (m < maxWidth) m else maxWidth
        tv.layoutParams = params

        findViewById<TextView>(R.id.action).text = actionText
    }

    /**
     * Both arrow accessors run findViewById on every call instead of caching, so they always
     * return the inflated child.
     */
    val arrowTop: ImageView
        get() = findViewById(R.id.arrow_top)

    fun getArrowBottom(): ImageView {
        return findViewById(R.id.arrow_bottom)
    }


    fun setAction(listener: OnClickListener) {
        findViewById<View>(R.id.action).setOnClickListener(listener)
    }
}
