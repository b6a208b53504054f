/*
 * Pairs one image with a FAQAnswerTextLayout under a LinearLayout root; all three are @JvmField,
 * so Java reads them as plain fields.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.view.FAQAnswerTextLayout

class ViewFaqAnswerWithImageBinding(
    @JvmField val rootView: LinearLayout,
    @JvmField val imageView: ImageView,
    @JvmField val textLayout: FAQAnswerTextLayout
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
