/*
 * A FAQ answer view that inflates its layout, looks up each required child and throws on the first
 * one absent, wires the retry click and passes the loading animation view to a helper. Setup fills
 * the step texts, placing a sort icon span at a marker inside one of them, and clears both texts
 * if anything fails. setAnimationUrl loads a Lottie composition through AnimationLoader and
 * switches to either the animation or the failure state. Pausing and resuming act on the answer
 * animation only while it is visible and in the matching playing state.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.m0_2
import app.ui.RetryClickListener
import androidx.core.content.ContextCompat
import views.ViewFinder as ViewBindings
import ui.VerticalImageSpan
import helpers.AnimationLoader
import y3.FaqAnswerSortBinding

class FaqAnswerSort @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FaqAnswer(context, attrs) {

    companion object {
        const val STEP_INDEX = 0
    }

    /**
     * The binding is public and built once. missingId names the child being looked up, so the
     * throw after the run block reports the first id whose lookup returned null.
     */
    val binding = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_sort, null, false).let { view ->
        // Bind the required child views; the first one missing is reported by its resource name
        var missingId = R.id.cl_animation_loading
        run bind@{
            val clAnimationLoading = ViewBindings.a(R.id.cl_animation_loading, view) as ConstraintLayout? ?: return@bind
            missingId = R.id.group_loading_failed
            val groupLoadingFailed = ViewBindings.a(R.id.group_loading_failed, view) as Group? ?: return@bind
            missingId = R.id.iv_warning
            ViewBindings.a(R.id.iv_warning, view) as ImageView? ?: return@bind
            missingId = R.id.lav_answer
            val lavAnswer = ViewBindings.a(R.id.lav_answer, view) as LottieAnimationView? ?: return@bind
            missingId = R.id.lav_loading
            val lavLoading = ViewBindings.a(R.id.lav_loading, view) as LottieAnimationView? ?: return@bind
            missingId = R.id.step_one_text
            val stepOneText = ViewBindings.a(R.id.step_one_text, view) as TextView? ?: return@bind
            missingId = R.id.step_two_image
            val stepTwoImage = ViewBindings.a(R.id.step_two_image, view) as ImageView? ?: return@bind
            missingId = R.id.step_two_text
            val stepTwoText = ViewBindings.a(R.id.step_two_text, view) as TextView? ?: return@bind
            missingId = R.id.tv_load_failed
            ViewBindings.a(R.id.tv_load_failed, view) as TextView? ?: return@bind
            missingId = R.id.tv_retry
            val tvRetry = ViewBindings.a(R.id.tv_retry, view) as TextView? ?: return@bind
            val viewBinding = FaqAnswerSortBinding(
                view as LinearLayout,
                clAnimationLoading,
                groupLoadingFailed,
                lavAnswer,
                lavLoading,
                stepOneText,
                stepTwoImage,
                stepTwoText,
                tvRetry
            )
            // Retry clicks are handled by a RetryClickListener built from this view and 1.
            tvRetry.setOnClickListener(RetryClickListener(this@FaqAnswerSort, 1))
            kotlinx.coroutines.flow.internal.b_2.b(lavLoading, StringDecoder.decode("", ""))
            return@let viewBinding
        }
        throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(missingId))
    }.apply {
        setAnswerView(root)

        // All text setup shares one try. On any exception both texts are set to empty, so a
        // half-built answer is never shown.
        try {
            faqAnswer1.text = context.getString(2131951889)
            val text = context.getString(2131951890)
            val spanned = SpannableString(text)
            val tagIndex = text.indexOf(StringDecoder.decode("", ""))
            // indexOf returns -1 when the marker is absent; the text is then shown without an
            // icon.
            if (tagIndex >= 0 && tagIndex < text.length) {
                val imgDrawable = ContextCompat.getDrawable(context, R.drawable.icon_sort)
                if (imgDrawable != null) {
                    try {
                        // Bounds must be set for the drawable to have a size inside the span. Here
                        // it is a square whose side is the dp_20 dimension.
                        imgDrawable.setBounds(
                            0,
                            0,
                            context.resources.getDimensionPixelSize(R.dimen.dp_20),
                            context.resources.getDimensionPixelSize(R.dimen.dp_20)
                        )

                        val verticalImageSpan = VerticalImageSpan(imgDrawable)
                        // The span covers two characters from the marker, clamped to the text end.
                        // For example, with length 10 and tagIndex 9, to is 11, which is clamped
                        // to 10, so the span covers one character.
                        val to = tagIndex + 2
                        val length = text.length
                        val endIndex = if (to > length) length else to
                        spanned.setSpan(verticalImageSpan, tagIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            faqAnswerStep2.text = spanned

            // The step image comes from a mipmap resource rather than being loaded.
            faqAnswerStep3.setImageResource(R.mipmap.ic_faq_sort_step_two)
        } catch (e: Exception) {
            e.printStackTrace()
            faqAnswer1.text = ""
            faqAnswerStep2.text = ""
        }
    }

    @JvmField
    var animationUrl: String? = null

    override fun onExpand() {
        super.onExpand()
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }

    override fun onCollapse() {
        super.onCollapse()
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }

    /**
     * 暂停动画
     */
    override fun pauseAnimation() {
        // checkNotNull throws IllegalStateException if the view is null. Pausing happens only when
        // the view is visible and currently animating, so a hidden or stopped view is left alone.
        checkNotNull(binding.faqAnswerImage).let {
            if (it.isVisible && it.isAnimating) {
                it.pauseAnimation()
            }
        }
    }

    /**
     * 恢复动画播放
     */
    override fun resumeAnimation() {
        checkNotNull(binding.faqAnswerImage).let {
            // Resuming happens only when the view is visible and not already animating, so a
            // playing animation is not restarted.
            if (it.isVisible && !it.isAnimating) {
                it.resumeAnimation()
            }
        }
    }

    /**
     * Once loading succeeds, the loading container is hidden and the answer animation is shown in
     * its place.
     */
    fun showAnimation() {
        binding.clAnimationLoading.isGone = true
        binding.faqAnswerImage.isVisible = true
    }

    /**
     * 显示动画加载失败
     */
    fun showLoadingFailed() {
        // The loading container stays visible as the host for the failure group, while the spinner
        // inside it and the answer animation are both hidden.
        binding.let {
            it.lavLoading.isGone = true
            it.clAnimationLoading.isVisible = true
            it.groupLoadingFailed.isVisible = true
            it.faqAnswerImage.isGone = true
        }
    }

    fun setAnimationUrl(url: String) {
        animationUrl = url
        // On success, the animation view is shown before the composition is set. On failure, only
        // the failure state is shown, and animationUrl keeps the URL that failed.
        AnimationLoader.load(context, url, { composition ->
            showAnimation()
            binding.faqAnswerImage.setComposition(composition)
        }, {
            showLoadingFailed()
        })
    }

}
