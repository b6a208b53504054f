/*
 * Shows an FAQ answer made of text plus a Lottie animation fetched by name. The init block
 * inflates the layout, checks each child view, builds the binding and wires the retry view.
 * setResUrl starts the load through AnimationLoader: on success it hides the loading and failure
 * views, reapplies imageRatio and shows the composition; on failure it reveals the loading
 * container and failure group and applies failImageRatio. setImageRatio gives the animation and
 * the loading container the same aspect ratio, so the two keep one size.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBindings
import app.ui.MultiActionClickListener
import bravevel.mp3cutter.musiceditor.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.android.billingclient.api.m0_2
import databinding.ViewFaqAnswerTextAndImageBinding
import helpers.AnimationLoader
import strings.StringDecoder
import utils.DeviceUtils

/**
 *
 * Faq 问题 有图片和文字的布局
 */
class FaqAnswerTextAndImage @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FaqAnswer(context, attr) {

    /**
     * Name last passed to setResUrl, stored before loading starts, so it is kept even if loading
     * fails.
     */
    @JvmField
    var resUrl: String? = null

    @JvmField
    val binding: ViewFaqAnswerTextAndImageBinding

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_text_and_image, null, false)

        // Throws with the resource name of a view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(id))

        // Each missing id throws via missingView; its Nothing type lets every val stay non-null.
        val loadingLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cl_animation_loading)
            ?: missingView(R.id.cl_animation_loading)
        val rootLayout = view as ConstraintLayout
        val answerTitle = ViewBindings.findChildViewById<FAQAnswerTextLayout>(view, R.id.faq_answer_tittle)
            ?: missingView(R.id.faq_answer_tittle)
        val failedGroup = ViewBindings.findChildViewById<Group>(view, R.id.group_loading_failed)
            ?: missingView(R.id.group_loading_failed)
        // Looked up only to prove the view exists; the result is not kept.
        ViewBindings.findChildViewById<ImageView>(view, R.id.iv_warning)
            ?: missingView(R.id.iv_warning)
        val answerAnimation = ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.lav_answer)
            ?: missingView(R.id.lav_answer)
        val answerLoading = ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.lav_loading)
            ?: missingView(R.id.lav_loading)
        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_load_failed)
            ?: missingView(R.id.tv_load_failed)
        val faqAnswerReset = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_retry)
            ?: missingView(R.id.tv_retry)

        binding = ViewFaqAnswerTextAndImageBinding(
            rootLayout, loadingLayout, rootLayout, answerTitle, failedGroup,
            answerAnimation, answerLoading, faqAnswerReset
        )
        // Clicks on the retry text go to MultiActionClickListener with this view and the value 2.
        faqAnswerReset.setOnClickListener(MultiActionClickListener(this, 2))
        kotlinx.coroutines.flow.internal.b_2.b(answerLoading, StringDecoder.decode("", ""))
        setAnswerView(rootLayout)
        // In right-to-left layouts the animation's start margin becomes m0_2.h(-10); the params
        // are reassigned so the view picks up the change.
        if (DeviceUtils.isRtl(context)) {
            val params = answerAnimation.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = m0_2.h(-10)
            answerAnimation.layoutParams = params
        }
        FaqAnswer.applyInitialState(this)
    }

    /**
     * Ratio reapplied after a successful load; only setImageRatio with realSetOnCreate true, or a
     * direct write, fills it, and empty skips it.
     */
    @JvmField
    var imageRatio = ""

    /**
     * Ratio applied after a failed load, set by setImageRatioByFail; empty skips it.
     */
    @JvmField
    var failImageRatio = ""

    /**
     * Acts only on a visible, running animation; a hidden one is left as is.
     */
    override fun pauseAnimation() {
        binding.answerAnimation.let {
            if (it.visibility == View.VISIBLE && it.isAnimating) {
                it.pauseAnimation()
            }
        }
    }

    /**
     * Acts only on a visible animation that is not running, so a hidden composition is not
     * started.
     */
    override fun resumeAnimation() {
        binding.answerAnimation.let {
            if (it.visibility == View.VISIBLE && !it.isAnimating) {
                it.resumeAnimation()
            }
        }
    }

    /**
     * Runs on successful load: reapplies the stored imageRatio, then hides the loading container,
     * loading animation and failure group, leaving answerAnimation to show the composition.
     */
    fun showLoadingState() {
        if (TextUtils.isEmpty(imageRatio).not()) {
            setImageRatio(imageRatio)
            requestLayout()
        }
        binding.clAnimationLoading.visibility = View.GONE
        binding.answerLoading.visibility = View.GONE
        binding.failedGroup.visibility = View.GONE
    }

    /**
     * Runs on failed load: hides the loading animation, shows the loading container and failure
     * group, and applies failImageRatio when one is set.
     */
    fun showLoadedState() {
        binding.answerLoading.visibility = View.GONE
        binding.clAnimationLoading.visibility = View.VISIBLE
        binding.failedGroup.visibility = View.VISIBLE
        if (TextUtils.isEmpty(failImageRatio).not()) {
            setImageRatio(failImageRatio)
        }
    }

    fun setAnswerContent(text: String) {
        binding.faqAnswerTittle.setAnswerContent(text)
    }

    fun setAnswerContent(text: CharSequence) {
        binding.faqAnswerTittle.setAnswerContent(text)
    }

    fun setAnswerContent(text: String, index: Int) {
        binding.faqAnswerTittle.setAnswerContent(text, index)
    }

    /**
     * Each block clones contentLayout's current constraints, sets one view's dimensionRatio and
     * applies them back; the second clone reads the first result, so both views end with the
     * ratio. Example: setImageRatio("16:9", true) also stores "16:9" for showLoadingState to
     * reapply; false changes the views only.
     */
    fun setImageRatio(ratio: String, realSetOnCreate: Boolean = false) {
        if (realSetOnCreate) {
            imageRatio = ratio
        }
        binding.answerAnimation.let {
            binding.contentLayout.let { layout ->
                val constraintSet = ConstraintSet()
                constraintSet.clone(layout)
                constraintSet.getConstraint(it.id).layout.dimensionRatio = ratio
                constraintSet.applyTo(layout)
            }
        }

        binding.clAnimationLoading.let {
            binding.contentLayout.let { layout ->
                val set = ConstraintSet()
                set.clone(layout)
                set.getConstraint(it.id).layout.dimensionRatio = ratio
                set.applyTo(layout)
            }
        }
    }

    fun setImageRatioByFail(ratio: String) {
        failImageRatio = ratio
    }

    fun setResUrl(url: String) {
        //1. 配置高
        resUrl = url
        // Spacing is m0_2.h(40) while loading and drops to m0_2.h(4) once the composition is set;
        // a failure keeps the larger value.
        setSpacing(m0_2.h(40))
        AnimationLoader.loadAnimation(context = context,
            animationName = url,
            onSuccess = { composition: LottieComposition ->

                showLoadingState()
                binding.answerAnimation.setComposition(composition)
                setSpacing(m0_2.h(4))
            },
            onFailure = {
                showLoadedState()
            }
        )
    }
}
