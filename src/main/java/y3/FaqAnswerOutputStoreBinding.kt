/*
 * Holds the FAQ answer about output storage: two answer texts, three step texts and the faqJump
 * text, under a LinearLayoutCompat root.
 */
package y3

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding

class FaqAnswerOutputStoreBinding(
    private val rootView: LinearLayoutCompat,
    val faqAnswer1: TextView,
    val faqAnswer2: TextView,
    val faqAnswerStep1: TextView,
    val faqAnswerStep2: TextView,
    val faqAnswerStep3: TextView,
    val faqJump: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
