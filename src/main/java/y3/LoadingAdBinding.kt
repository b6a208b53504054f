/*
 * Holds a logo image and a Lottie progress animation that the caller has already found, and
 * getRoot returns their ConstraintLayout.
 */
package y3

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView

class LoadingAdBinding(
    private val rootView: ConstraintLayout,
    val logo: ShapeableImageView,
    val progress: LottieAnimationView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
