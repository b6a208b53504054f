/*
 * Shows a five-star rating dialog whose artwork, texts and analytics events change with the chosen
 * star count, and opens the Play Store listing only when five stars are submitted. onCreateView
 * builds a RateDialogBinding from the inflated layout. onViewCreated then loads and plays the
 * arrow animation, wires the click listeners and tells onDismissListener the dialog is shown.
 * setRating redraws stars and texts for each choice, and the rate button stays disabled while
 * rating is NONE; pressing it goes through onRateButtonClicked, which dismisses and reports the
 * rating. Any rating change or view teardown first ends running animations, and onDestroyView
 * drops the binding and the listener.
 */
package rate

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout

import app.ui.ActionClickListener
import app.ui.RateRunnable
import app.ui.util.Analytics
import app.ui.util.ViewBoundsUtil
import app.ui2.FaqClickListener
import app.ui2.RatingBarClickListener

import com.airbnb.lottie.LottieAnimationView

import dev.android.player.widget.text.CornersButton

import base.BaseDialogFragment

import bravevel.mp3cutter.musiceditor.R

import appcontext.AppContextHolder

import databinding.RateDialogBinding

import ltd.inston.decode.Decoder

import utils.DeviceUtils
import views.ViewFinder

import om.google.android.player.rate.StarRippleView

import ads.AdManagerProvider
import ads.control.AdActivityCloser

class RateDialogFragment : BaseDialogFragment() {
    private var _binding: RateDialogBinding? = null
    /**
     * Throws from the !! while _binding is null, which is before onCreateView has bound the views
     * and after onDestroyView; code that may run outside that window reads _binding instead, as
     * starViews and stopAnimations do.
     */
    val binding: RateDialogBinding
        get() = _binding!!
    /**
     * Holds NONE until setRating stores a star count; only this class can change it, and
     * onRateButtonClicked reports it to the listener.
     */
    var rating = NONE
        private set
    /**
     * Once true, stopAnimations does nothing more, so its ending work runs at most once per
     * instance.
     */
    var animationsStopped = false
    var dismissed = false
    val animators = ArrayList<ValueAnimator>()
    /**
     * Read once from the "param_isAsk" argument and false when there are no arguments or no such
     * key; it picks the "AskRate_" or "Rate_" prefix of every rating analytics event.
     */
    val isAsk: Boolean by lazy { arguments?.getBoolean("param_isAsk", false) ?: false }
    var onDismissListener: OnRateListener? = null

    override fun getDialogStyle(): Int {
        return 4
    }

    override fun isCancelableOnTouchOutside(): Boolean {
        return true
    }

    /**
     * The ad controller must be an AdActivityCloser or the cast throws before anything else
     * happens; dismissal and the onRate callback follow for every rating, not just five.
     */
    fun onRateButtonClicked() {
        (AdManagerProvider.getAdController() as AdActivityCloser).onGiveAds()
        if (rating == 5) {
            val context = requireActivity()
            val packageName = context.packageName
            val uri = "https://play.google.com/store/apps/details?id=$packageName"
            // The first attempt is pinned to the Play Store app, so it throws if that app cannot
            // handle the intent.
            try {
                with(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) {
                    setPackage("com.android.vending")
                    context.startActivity(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The retry drops the package pin so any app that handles the link can open it,
                // with FLAG_ACTIVITY_NEW_TASK set; a second failure is only printed.
                try {
                    with(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        dismiss()
        onDismissListener?.onRate(rating)
    }

    fun setStarSelected(imageView: AppCompatImageView?) {
        imageView?.setImageResource(R.drawable.ic_star_selected)

    }

    fun setStarUnselected(imageView: AppCompatImageView?) {
        imageView?.setImageResource(R.drawable.ic_star_default)
    }

    /**
     * Redraws the dialog for a star count. For example, setRating(3) selects stars one to three,
     * unselects star four, gives star five its special image, shows the tips and arrow, sets the
     * "occasionally" title and logs "Rate_3" (or "AskRate_3" when isAsk). A value outside 0..5
     * matches no branch but is still stored and still decides the button state.
     */
    fun setRating(rate: Int) {
        val ok = rate > NONE
        binding.rateTvRate.setEnabledWithAlpha(ok)
        // Animations are ended before the stars are redrawn, so the first choice cuts the intro
        // animation short.
        stopAnimations()
        rating = rate
        when (rate) {
            1 -> {
                setStarSelected(binding.rateIvStar1)
                setStarUnselected(binding.rateIvStar2)
                setStarUnselected(binding.rateIvStar3)
                setStarUnselected(binding.rateIvStar4)
                binding.rateIvStar5?.setImageResource(R.drawable.ic_star_best_for_us)
                binding.rateIvStar5Tips.visibility = View.VISIBLE
                binding.rateIvArrow.visibility = View.VISIBLE
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_one)
                binding.rateTvTitle.setText(R.string.lib_rate_occasionally)
                binding.rateTvDes.setText(R.string.lib_rate_improve_need)
                binding.rateTvDes.visibility = View.VISIBLE
                Analytics.logEvent("Rate", if (isAsk) "AskRate_1" else "Rate_1")
            }
            2 -> {
                setStarSelected(binding.rateIvStar1)
                setStarSelected(binding.rateIvStar2)
                setStarUnselected(binding.rateIvStar3)
                setStarUnselected(binding.rateIvStar4)
                binding.rateIvStar5?.setImageResource(R.drawable.ic_star_best_for_us)
                binding.rateIvStar5Tips.visibility = View.VISIBLE
                binding.rateIvArrow.visibility = View.VISIBLE
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_two)
                binding.rateTvTitle.setText(R.string.lib_rate_occasionally)
                binding.rateTvDes.setText(R.string.lib_rate_improve_need)
                binding.rateTvDes.visibility = View.VISIBLE
                Analytics.logEvent("Rate", if (isAsk) "AskRate_2" else "Rate_2")
            }
            3 -> {
                setStarSelected(binding.rateIvStar1)
                setStarSelected(binding.rateIvStar2)
                setStarSelected(binding.rateIvStar3)
                setStarUnselected(binding.rateIvStar4)
                binding.rateIvStar5?.setImageResource(R.drawable.ic_star_best_for_us)
                binding.rateIvStar5Tips.visibility = View.VISIBLE
                binding.rateIvArrow.visibility = View.VISIBLE
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_three)
                binding.rateTvTitle.setText(R.string.lib_rate_occasionally)
                binding.rateTvDes.setText(R.string.lib_rate_improve_need)
                binding.rateTvDes.visibility = View.VISIBLE
                Analytics.logEvent("Rate", if (isAsk) "AskRate_3" else "Rate_3")
            }
            4 -> {
                setStarSelected(binding.rateIvStar1)
                setStarSelected(binding.rateIvStar2)
                setStarSelected(binding.rateIvStar3)
                setStarSelected(binding.rateIvStar4)
                binding.rateIvStar5?.setImageResource(R.drawable.ic_star_best_for_us)
                binding.rateIvStar5Tips.visibility = View.VISIBLE
                binding.rateIvArrow.visibility = View.VISIBLE
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_four)
                binding.rateTvTitle.setText(R.string.lib_rate_good_job)
                binding.rateTvDes.setText(R.string.lib_rate_rate_on_google_play)
                binding.rateTvDes.visibility = View.VISIBLE
                Analytics.logEvent("Rate", if (isAsk) "AskRate_4" else "Rate_4")
            }
            // Five stars leaves the tips and arrow visibility as the previous state set it.
            5 -> {
                setStarSelected(binding.rateIvStar1)
                setStarSelected(binding.rateIvStar2)
                setStarSelected(binding.rateIvStar3)
                setStarSelected(binding.rateIvStar4)
                setStarSelected(binding.rateIvStar5)
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_five)
                binding.rateTvTitle.setText(R.string.lib_rate_good_job)
                binding.rateTvDes.setText(R.string.lib_rate_rate_on_google_play)
                binding.rateTvDes.visibility = View.VISIBLE
                Analytics.logEvent("Rate", if (isAsk) "AskRate_5" else "Rate_5")
            }
            // NONE restores the starting look: no star selected, description hidden and the
            // question title built from the app name placeholder.
            NONE -> {
                setStarUnselected(binding.rateIvStar1)
                setStarUnselected(binding.rateIvStar2)
                setStarUnselected(binding.rateIvStar3)
                setStarUnselected(binding.rateIvStar4)
                binding.rateIvStar5?.setImageResource(R.drawable.ic_star_best_for_us)
                binding.rateIvStar5Tips.visibility = View.VISIBLE
                binding.rateIvArrow.visibility = View.VISIBLE
                binding.ivRateImage.setImageResource(R.mipmap.ic_score_inquiry)
                val title =
                    context?.getString(
                        R.string.lib_rate_do_you_like_our_app,
                        AppContextHolder.appContext.getString(R.string.app_name_place_holder)
                    )
                binding.rateTvTitle.text = title
                binding.rateTvDes.visibility = View.GONE
            }
        }
        // Runs after rating is stored, because the button state and text are derived from it.
        updateRateButton()
    }

    /**
     * Rebuilt on each access from _binding, so after onDestroyView it yields five nulls rather
     * than throwing.
     */
    val starViews: List<AppCompatImageView?>
        get() = listOf(
            _binding?.rateIvAnimStar1, _binding?.rateIvAnimStar2,
            _binding?.rateIvAnimStar3, _binding?.rateIvAnimStar4, _binding?.rateIvAnimStar5
        )

    /**
     * end() jumps each animator to its final value instead of freezing it midway, which leaves the
     * views in their finished state.
     */
    fun stopAnimations() {
        if (!animationsStopped) {
            for (animator in this.animators) {
                animator.end()
            }
            _binding?.viewStarRipple?.let {
                it.rippleAnimator.end()
                it.starAnimator.end()
            }
            animationsStopped = true
        }
    }

    /**
     * The button is enabled only when rating is not NONE, and only rating 5 swaps its text to the
     * "rate now" string.
     */
    fun updateRateButton() {
        binding.rateTvRate.isEnabled = rating != NONE
        binding.rateTvRate.setEnabledWithAlpha(rating != NONE)
        binding.rateTvRate.setText(
            if (rating == 5) {
                R.string.lib_rate_rate_now
            } else {
                R.string.lib_rate_rate
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to container, since the dialog machinery attaches the
        // returned view.
        val view = inflater.inflate(R.layout.lib_rate_dialog_rate, container, false)
        // Looks up every required child; the id of the first missing one is reported
        var missingId = R.id.bg
        // missingId is set just before each lookup, so if a lookup yields null and the block
        // returns early, missingId names exactly that view in the exception below.
        run bind@{
            val bg = ViewFinder.a(R.id.bg, view) as View? ?: return@bind
            missingId = R.id.iv_rate_image
            val ivRateImage = ViewFinder.a(R.id.iv_rate_image, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.point
            val point = ViewFinder.a(R.id.point, view) as View? ?: return@bind
            missingId = R.id.rate_iv_anim_star_1
            val rateIvAnimStar1 = ViewFinder.a(R.id.rate_iv_anim_star_1, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_anim_star_2
            val rateIvAnimStar2 = ViewFinder.a(R.id.rate_iv_anim_star_2, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_anim_star_3
            val rateIvAnimStar3 = ViewFinder.a(R.id.rate_iv_anim_star_3, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_anim_star_4
            val rateIvAnimStar4 = ViewFinder.a(R.id.rate_iv_anim_star_4, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_anim_star_5
            val rateIvAnimStar5 = ViewFinder.a(R.id.rate_iv_anim_star_5, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_arrow
            val rateIvArrow = ViewFinder.a(R.id.rate_iv_arrow, view) as LottieAnimationView? ?: return@bind
            missingId = R.id.rate_iv_star_1
            val rateIvStar1 = ViewFinder.a(R.id.rate_iv_star_1, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_star_2
            val rateIvStar2 = ViewFinder.a(R.id.rate_iv_star_2, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_star_3
            val rateIvStar3 = ViewFinder.a(R.id.rate_iv_star_3, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_star_4
            val rateIvStar4 = ViewFinder.a(R.id.rate_iv_star_4, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_star_5
            val rateIvStar5 = ViewFinder.a(R.id.rate_iv_star_5, view) as AppCompatImageView? ?: return@bind
            missingId = R.id.rate_iv_star_5_tips
            val rateIvStar5Tips = ViewFinder.a(R.id.rate_iv_star_5_tips, view) as TextView? ?: return@bind
            // This view is only checked for presence and is not kept in the binding.
            missingId = R.id.rate_points
            (ViewFinder.a(R.id.rate_points, view) as AppCompatImageView?) ?: return@bind
            missingId = R.id.rate_tv_des
            val rateTvDes = ViewFinder.a(R.id.rate_tv_des, view) as AppCompatTextView? ?: return@bind
            missingId = R.id.rate_tv_rate
            val rateTvRate = ViewFinder.a(R.id.rate_tv_rate, view) as CornersButton? ?: return@bind
            missingId = R.id.rate_tv_title
            val rateTvTitle = ViewFinder.a(R.id.rate_tv_title, view) as AppCompatTextView? ?: return@bind
            missingId = R.id.view_star_ripple
            val viewStarRipple = ViewFinder.a(R.id.view_star_ripple, view) as StarRippleView? ?: return@bind
            // The layout root must be a ConstraintLayout or this cast throws.
            val root = view as ConstraintLayout
            _binding = RateDialogBinding(
                root, bg, ivRateImage, point,
                rateIvAnimStar1, rateIvAnimStar2, rateIvAnimStar3, rateIvAnimStar4, rateIvAnimStar5,
                rateIvArrow, rateIvStar1, rateIvStar2, rateIvStar3, rateIvStar4,
                rateIvStar5, rateIvStar5Tips, rateTvDes, rateTvRate, rateTvTitle,
                viewStarRipple
            )
            // A non-local return out of the inline run block; reaching the code after the block
            // means a view was missing.
            return root
        }
        // getResourceName turns the numeric id into its readable resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called while _binding is still set so the ripple view's animators can still be reached
        // and ended.
        stopAnimations()
        _binding = null
        // Cleared so no callback reaches the listener after the view is gone.
        onDismissListener = null
    }

    override fun dismiss() {
        super.dismiss()
    }

    companion object {
        const val NONE = 0
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is told before the base class runs its own dismissal handling.
        onDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads the arrow animation through the native decoder, caching the decoded JSON
        val arrowView = binding.rateIvArrow
        // Right-to-left layouts get a mirrored arrow file; the file name is also the cache key and
        // the animation cache key.
        val fileName = if (DeviceUtils.isRtl(activity)) {
            "json_rate_arrow_rtl.json"
        } else {
            "json_rate_arrow.json"
        }
        val startTime = System.currentTimeMillis()
        // When the decoder is not loaded no animation JSON is set at all, though playAnimation
        // below is still called.
        val decoderLoaded = Decoder.isLoaded
        if (decoderLoaded) {
            // RateCache is shared by every dialog instance, so a reopened dialog skips decoding
            // for a file decoded earlier in the process.
            val cached = RateCache.Cache.get(fileName)
            if (cached != null) {
                arrowView.setAnimationFromJson(cached, fileName)
            } else {
                // The asset name drops the extension, for example "json_rate_arrow.json" becomes
                // "json_rate_arrow".
                val assetName = fileName.replace(".json", "")
                val assets = arrowView.context.assets
                val json = if (decoderLoaded) {
                    try {
                        Decoder.getAllJsonNative(assets, assetName)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                // A failed or null decode is not cached, so the next dialog tries decoding again.
                if (json != null) {
                    RateCache.Cache.put(fileName, json)
                    arrowView.setAnimationFromJson(json, fileName)
                }
            }
        }
        Log.d(
            "LottieAnimationView",
            "setAnimationWithZoe '$fileName' took ${System.currentTimeMillis() - startTime} ms"
        )
        binding.rateIvArrow.playAnimation()
        ViewBoundsUtil.applyBounds(
            binding.bg,
            com.google.android.material.internal.g_2.e(this, R.dimen.dp_20),
            com.google.android.material.internal.g_2.e(this, R.dimen.dp_20)
        )
        // Sets the starting question title before any star is picked, using the same strings as
        // the NONE branch of setRating.
        binding.rateTvTitle.text = context?.getString(
            R.string.lib_rate_do_you_like_our_app,
            AppContextHolder.appContext.getString(R.string.app_name_place_holder)
        )
        binding.rateIvStar1.setOnClickListener(
            RatingClickListener(
                this
            )
        )
        binding.rateIvStar2.setOnClickListener(
            DismissClickListener(
                this
            )
        )
        binding.rateIvStar3.setOnClickListener(
            ActionClickListener(
                this, 1
            )
        )
        binding.rateIvStar4.setOnClickListener(
            RatingBarClickListener(
                this, 2
            )
        )
        binding.rateIvStar5.setOnClickListener(
            app.ui2.ActionClickListener(this, 2)
        )
        binding.rateIvStar5.setOnClickListener(
            FaqClickListener(this, 2)
        )
        binding.rateTvRate.setOnClickListener(
            RateButtonClickListener(
                this
            )
        )
        // rating is still NONE here, so the button starts disabled with the plain "rate" text.
        updateRateButton()
        // Posted to the view's message queue, so the runnable runs after this method returns
        // rather than during view creation.
        this.view?.post(
            RateRunnable(
                this, 4
            )
        )
        // onShow fires only after every listener above has been attached.
        onDismissListener?.onShow()
        // Single-line tips align to the end, wrapped tips are centred
        binding.rateIvStar5Tips.doOnLayout {
            val tips = it as TextView
            if (tips.lineCount == 1) {
                tips.gravity = Gravity.END
            } else {
                tips.gravity = Gravity.CENTER
            }
        }
        (AdManagerProvider.getAdController() as AdActivityCloser).setAction()
    }

    /**
     * Holds at most five decoded JSON strings, evicting the least recently used; only two file
     * names are used here, so both fit.
     */
    object RateCache {
        val Cache = LruCache<String, String>(5)
    }
}
