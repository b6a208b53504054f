/*
 * Shows an FAQ answer made of three step texts, a tip and a Lottie animation that is loaded at
 * runtime. The init block inflates the layout, requires each child by id, wraps the children in
 * the binding and hands its root to the base class through setAnswerView. setData fills the texts,
 * gives the animation and its loading placeholder the same ratio through setImageRatio, then calls
 * setResUrl, whose load callbacks lead to either hideLoadingViews or showFailedState. The pause
 * and resume overrides touch playback only while the animation is visible.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import helpers.AnimationLoader
import bravevel.mp3cutter.musiceditor.R
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.m0_2
import databinding.ViewFaqAnswerDeletePartBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.FAQItemData
import kotlinx.coroutines.flow.internal.b_2
import unnamed.ActionClickListener
import views.ViewFinder as ViewLookup

class FaqAnswerDeletePart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FaqAnswer(context, attrs) {
    /**
     * Assigned once in init, and every other method reads its views through it, so none of them
     * may run before init has finished.
     */
    val binding: ViewFaqAnswerDeletePartBinding

    @JvmField
    var resUrl: String = AnimationLoader.resUrls.getOrNull(8) ?: ""

    init {
        // Inflated with no parent, so nothing is attached here; the root reaches the view tree
        // only through setAnswerView.
        val view = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_delete_part, null, false)
        // A lookup yields null only when the id is absent, and then missingView builds the
        // exception that aborts construction; a child of another type fails the cast instead.
        val animationView = ViewLookup.findChildViewById(R.id.animation_view, view) as LottieAnimationView?
            ?: throw missingView(view, R.id.animation_view)
        val clAnimationLoading = ViewLookup.findChildViewById(R.id.cl_animation_loading, view) as ConstraintLayout?
            ?: throw missingView(view, R.id.cl_animation_loading)
        val root = view as ConstraintLayout
        val groupLoadingFailed = ViewLookup.findChildViewById(R.id.group_loading_failed, view) as Group?
            ?: throw missingView(view, R.id.group_loading_failed)
        // The warning icon and failure text are only checked for presence and are not kept.
        ViewLookup.findChildViewById(R.id.iv_warning, view) as ImageView?
            ?: throw missingView(view, R.id.iv_warning)
        val lavLoading = ViewLookup.findChildViewById(R.id.lav_loading, view) as LottieAnimationView?
            ?: throw missingView(view, R.id.lav_loading)
        ViewLookup.findChildViewById(R.id.tv_load_failed, view) as AppCompatTextView?
            ?: throw missingView(view, R.id.tv_load_failed)
        val tvRetry = ViewLookup.findChildViewById(R.id.tv_retry, view) as AppCompatTextView?
            ?: throw missingView(view, R.id.tv_retry)
        val tvStep1 = ViewLookup.findChildViewById(R.id.tv_step1, view) as TextView?
            ?: throw missingView(view, R.id.tv_step1)
        val tvStep2 = ViewLookup.findChildViewById(R.id.tv_step2, view) as TextView?
            ?: throw missingView(view, R.id.tv_step2)
        val tvStep3 = ViewLookup.findChildViewById(R.id.tv_step3, view) as TextView?
            ?: throw missingView(view, R.id.tv_step3)
        val tvTips = ViewLookup.findChildViewById(R.id.tv_tips, view) as TextView?
            ?: throw missingView(view, R.id.tv_tips)
        // The root is passed twice, filling two ConstraintLayout slots of the binding.
        binding = ViewFaqAnswerDeletePartBinding(
            root, animationView, clAnimationLoading, root, groupLoadingFailed, lavLoading,
            tvRetry, tvStep1, tvStep2, tvStep3, tvTips
        )
        tvRetry.setOnClickListener(ActionClickListener(this, 2))
        b_2.b(binding.lavLoading, StringDecoder.decode("", ""))
        setAnswerView(binding.root)
        // Runs last, after the answer view is in place.
        FaqAnswer.applyInitialState(this)
    }
    /**
     * Each block clones the current constraints of clContentParent, changes only the target's
     * dimensionRatio and applies the whole set back, so all other constraints stay as they were.
     * Giving the animation and its loading container the same ratio keeps the placeholder the same
     * shape as the animation that replaces it.
     */
    private fun setImageRatio(ratio: String) {
        binding.animationView.let { targetView ->
            val constraintLayout = binding.clContentParent

            with(ConstraintSet()) {
                clone(constraintLayout)
                getConstraint(targetView.id).layout.dimensionRatio = ratio
                applyTo(constraintLayout)
            }
        }

        binding.clAnimationLoading.let { targetView ->
            val constraintLayout = binding.clContentParent

            with(ConstraintSet()) {
                clone(constraintLayout)
                getConstraint(targetView.id).layout.dimensionRatio = ratio
                applyTo(constraintLayout)
            }
        }
    }
    /**
     * Stores the value before loading. Spacing is set from m0_2.h(40) while loading and replaced
     * with m0_2.h(4) only on success; the failure callback leaves the loading spacing and shows
     * the failed state.
     */
    private fun setResUrl(value: String) {
        setSpacing(m0_2.h(40))
        this.resUrl = value
        AnimationLoader.loadComposition(context, value, { composition ->
            hideLoadingViews()
            binding.animationView.setComposition(composition)
            setSpacing(m0_2.h(4))
        }, {
            showFailedState()
        })
    }

    override fun onExpand() {
        super.onExpand()
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }
    override fun onCollapse() {
        super.onCollapse()
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }
    /**
     * Inside apply the unqualified pauseAnimation resolves to the LottieAnimationView's own
     * method, not this override, so it does not recurse; hidden or already paused animations are
     * left alone.
     */
    public override fun pauseAnimation() {
        binding.animationView.apply {
            if (visibility == View.VISIBLE && isAnimating) {
                pauseAnimation()
            }
        }
    }
    /**
     * Same receiver rule as pauseAnimation; resumes only a visible animation that is not already
     * playing.
     */
    public override fun resumeAnimation() {
        binding.animationView.apply {
            if (visibility == View.VISIBLE && !isAnimating) {
                resumeAnimation()
            }
        }
    }
    fun hideLoadingViews() {
        binding.groupLoadingFailed.visibility = View.GONE
        binding.lavLoading.visibility = View.GONE
        binding.clAnimationLoading.visibility = View.GONE
    }
    /**
     * Unlike hideLoadingViews, keeps clAnimationLoading visible as the container of the failure
     * group and its retry text; only the loading spinner goes away.
     */
    fun showFailedState() {
        binding.lavLoading.visibility = View.GONE
        binding.groupLoadingFailed.visibility = View.VISIBLE
        binding.clAnimationLoading.visibility = View.VISIBLE
    }
    /**
     * The base data is applied first. If setting texts, the ratio or the URL throws synchronously,
     * all four texts are cleared so no partial set of steps is shown.
     */
    public override fun setData(data: FAQItemData) {
        super.setData(data)
        try {
            with(binding) {
                tvStep1.text = context.getString(R.string.faq_answer_7_2_step_1)
                tvStep2.text = context.getString(R.string.faq_answer_7_2_step_2, StringDecoder.decode("", ""))
                tvStep3.text = context.getString(R.string.faq_answer_7_2_step_3, StringDecoder.decode("", ""))
                tvTips.text = context.getString(R.string.faq_answer_7_2_step_tips)
            }
            setImageRatio(StringDecoder.decode("", ""))
            setResUrl(AnimationLoader.resUrls.getOrNull(8) ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            with(binding) {
                tvStep1.text = ""
                tvStep2.text = ""
                tvStep3.text = ""
                tvTips.text = ""
            }
        }
    }

    // Error for a view that is missing from the inflated layout
    private fun missingView(view: View, id: Int): NullPointerException {
        // getResourceName itself throws if the id is not a known resource.
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
