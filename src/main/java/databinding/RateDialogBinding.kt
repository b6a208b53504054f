/*
 * Holds the rating dialog's views as plain Java fields: a background, an image, a point view, five
 * stars each paired with an animated star, a Lottie arrow, a tip text for the fifth star, title
 * and description texts, the rate button and a star ripple view. The constructor takes the views
 * by position, so the caller must pass both sets of five stars in the same order.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import dev.android.player.widget.text.CornersButton
import om.google.android.player.rate.StarRippleView

/** Binding of lib_rate_dialog_rate. */
class RateDialogBinding(
    private val rootView: ConstraintLayout,
    @JvmField val bg: View,
    @JvmField val ivRateImage: AppCompatImageView,
    @JvmField val point: View,
    @JvmField val rateIvAnimStar1: AppCompatImageView,
    @JvmField val rateIvAnimStar2: AppCompatImageView,
    @JvmField val rateIvAnimStar3: AppCompatImageView,
    @JvmField val rateIvAnimStar4: AppCompatImageView,
    @JvmField val rateIvAnimStar5: AppCompatImageView,
    @JvmField val rateIvArrow: LottieAnimationView,
    @JvmField val rateIvStar1: AppCompatImageView,
    @JvmField val rateIvStar2: AppCompatImageView,
    @JvmField val rateIvStar3: AppCompatImageView,
    @JvmField val rateIvStar4: AppCompatImageView,
    @JvmField val rateIvStar5: AppCompatImageView,
    @JvmField val rateIvStar5Tips: TextView,
    @JvmField val rateTvDes: AppCompatTextView,
    @JvmField val rateTvRate: CornersButton,
    @JvmField val rateTvTitle: AppCompatTextView,
    @JvmField val viewStarRipple: StarRippleView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
