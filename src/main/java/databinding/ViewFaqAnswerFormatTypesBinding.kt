/*
 * Holds a FAQ answer made of two answer texts and two step texts, under one LinearLayoutCompat
 * that getRoot returns.
 */
package databinding

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding

class ViewFaqAnswerFormatTypesBinding(
    private val rootView: LinearLayoutCompat,
    val faqAnswer1: TextView,
    val faqAnswer2: TextView,
    val faqAnswerStep1: TextView,
    val faqAnswerStep2: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
