/*
 * Builds a merge-sort tip that always shows the top arrow and hides the bottom one. It swaps a
 * marker inside the title for the ic_sort_tips icon and stretches the content view to the screen
 * width minus m0_2.h(40). setAction then wires the caller's click handler to the action text.
 */
package bravevel.mp3cutter.musiceditor.view.tips

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import strings.StringDecoder

class MergeSortTipsView internal constructor(
    context: Context, title: String,
    actionText: String,
) : LinearLayout(context, null, 0) {
    init {
        LayoutInflater.from(context).inflate(R.layout.tips_merge_sort_view, this, true)
        val arrowTop = findViewById<View>(R.id.arrow_top)
        arrowTop.visibility = View.VISIBLE
        val arrowBottom = findViewById<View>(R.id.arrow_bottom)
        arrowBottom.visibility = View.GONE

        val tv = findViewById<TextView>(R.id.text_content)
        val ssb = SpannableString(title)
        val span = ImageSpan(context, R.drawable.ic_sort_tips)
        // The icon covers two characters starting where the decoded marker is found. When the
        // title lacks the marker, indexOf returns -1, so no span is set and the title shows as
        // plain text.
        val start = title.indexOf(StringDecoder.e("", ""))
        val end = start + 2
        if (start >= 0) ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = ssb

        findViewById<TextView>(R.id.action).text = actionText

        val screenWidth = context.resources.displayMetrics.widthPixels
        val content = findViewById<View>(R.id.content)
        val params = content.layoutParams
        params.width = (screenWidth - m0_2.h(40))
        content.layoutParams = params
    }

    fun setAction(listener: OnClickListener) {
        findViewById<View>(R.id.action).setOnClickListener(listener)
    }
}
