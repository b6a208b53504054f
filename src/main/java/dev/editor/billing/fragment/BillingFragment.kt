/*
 * Builds a membership purchase screen. setupViews wires the plan options, a pulsing subscribe
 * button, the restore link and a legal text with three clickable links, then opens a billing
 * connection and starts three product-detail queries that feed the view model. observeViewModel
 * renders the view model's uiState and three product-detail LiveData into the selected plan, trial
 * banner, loading dialog, toast, texts and prices. initViewModel must run first, because it
 * creates the view model and stores the "from" argument as its source, which onResume maps to an
 * analytics screen event. Back presses go through a callback registered in onCreate, which may
 * show an exit dialog offering a trial instead of closing.
 */
package dev.editor.billing.fragment

import app.ui.util.Analytics
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.toast.ToastCompat
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import base.BaseFragment
import billing.flow.ErrorReporter
import billing.LifetimeDetailsCallback
import billing.Pro2DetailsCallback
import billing.ProDetailsCallback
import billing.QueryCounter
import com.airbnb.lottie.RenderMode
import databinding.FragmentMembershipBinding
import dev.editor.billing.viewmodel.BillingViewModel
import dialog.ExitTrialDialog
import dialog.LoadingDialog
import app.billing.BillingLogger
import app.billing.FeatureChecker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import provider.AppProvider
import providerimpl.AppProviderImpl
import androidx.core.view.ViewCompat
import ui.DialogHelper
import utils.DeviceUtils

class BillingFragment : BaseFragment<FragmentMembershipBinding>() {

    private lateinit var mViewModel: BillingViewModel
    /**
     * Holds the infinite pulse animation so onDestroyView can cancel it; it is null before
     * setupViews and after the view is destroyed.
     */
    private var animatorSet: AnimatorSet? = null

    override fun createBinding(inflater: LayoutInflater): FragmentMembershipBinding {
        return FragmentMembershipBinding.inflate(inflater)
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        // The fragment is the store owner, so the view model survives view recreation but not the
        // fragment itself.
        mViewModel = ViewModelProvider(this, BillingViewModel.Factory())[BillingViewModel::class.java]
        // Retrieve source param if provided
        mViewModel.source = arguments?.getString("from")
    }

    override fun setupViews() {
        with(binding) {
            // The listener hands the insets back unchanged, so the close button's own inset
            // handling is bypassed and it gets no inset padding here.
            ViewCompat.setOnApplyWindowInsetsListener(close) { _, insets -> insets }

            // Close button
            close.setOnClickListener {
                activity?.finish()
            }

            restore.paintFlags = restore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Setup plan selection
            monthlyOption.setOnClickListener {
                mViewModel.setSelectedPlan(requireContext(), BillingViewModel.Plan.MONTHLY)
            }

            // Yearly is marked selected in the view right away; the uiState observer later sets
            // all three options from state.plan.
            yearlyOption.isSelected = true
            yearlyOption.setOnClickListener {
                mViewModel.setSelectedPlan(requireContext(), BillingViewModel.Plan.YEARLY)
            }

            lifetimeOption.setOnClickListener {
                mViewModel.setSelectedPlan(requireContext(), BillingViewModel.Plan.LIFETIME)
            }
            // Seeds the view model with YEARLY so its first state matches the option preselected
            // above.
            mViewModel.setSelectedPlan(requireContext(), BillingViewModel.Plan.YEARLY)

            // The subscribe container and its overlay animation are scaled together so they stay
            // aligned while pulsing.
            val elementsToPulse = listOf<View>(
                butonContainer,
                scanLottie
            )
            val animators = mutableListOf<ObjectAnimator>()

            // Two animators per view, one per axis, each going from 1 to 1.05, give four animators
            // for the two views.
            for (element in elementsToPulse) {
                val pulseX = ObjectAnimator.ofFloat(element, View.SCALE_X, 1f, 1.05f)
                val pulseY = ObjectAnimator.ofFloat(element, View.SCALE_Y, 1f, 1.05f)
                animators.add(pulseX)
                animators.add(pulseY)
            }

            // 750 ms with REVERSE and INFINITE repeats gives a 1.5 s grow and shrink cycle that
            // never ends by itself, which is why onDestroyView cancels the set.
            for (animator in animators) {
                animator.duration = 750
                animator.repeatMode = ValueAnimator.REVERSE
                animator.repeatCount = ValueAnimator.INFINITE
            }

            animatorSet = AnimatorSet()
            animatorSet?.playTogether(animators as Collection<Animator>)
            animatorSet?.start()

            // A mirrored animation asset is used for right-to-left layouts.
            scanLottie.setAnimation(
                if (DeviceUtils.isRtl(requireActivity())) "json_btnlight_rtl.json" else "json_btnlight.json"
            )
            scanLottie.loop(true)
            scanLottie.playAnimation()

            // Subscribe button
            butonContainer.setOnClickListener {
                Analytics.logEvent("IAP", "subs_click_try")
                mViewModel.launchBillingFlow()
            }

            restore.setOnClickListener {
                Analytics.logEvent("IAP", "subs_click_restore")
                mViewModel.startRestore()
            }

            // Puts a default day count of "7" in place before any state arrives;
            // showFreeTrialBanner overwrites it with the real trial length.
            giftDesc2.text = getString(2131951860, "7")


            // Any failure in formatting or span placement leaves the intro empty instead of
            // crashing the screen.
            try {
                val membership_desc = getString(2131952259)
                // Collapses runs of newlines into one, so "a\n\n\nb" becomes "a\nb".
                val modifiedDesc = membership_desc.replace("\n+".toRegex(), "\n")

                val manageSubscription = getString(2131951963)
                val privacyPolicy = getString(2131952155)
                val termsOfService = getString(2131952268)

                // Fills %1$s, %2$s and %3$s with the three link labels; the offsets passed below
                // are placeholder positions in modifiedDesc, not positions in desc.
                val desc = String.format(modifiedDesc, manageSubscription, privacyPolicy, termsOfService)

                val builder = SpannableStringBuilder(desc)

                // indexOf gives -1 for a missing placeholder, and setupIntroLinks then skips that
                // link.
                setupIntroLinks(builder, modifiedDesc,
                    modifiedDesc.indexOf("%1\$s"), modifiedDesc.indexOf("%2\$s"),
                    modifiedDesc.indexOf("%3\$s"), manageSubscription, privacyPolicy, termsOfService)

                binding.intro.text = builder
                // LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
                // highlight hides the tap highlight.
                binding.intro.movementMethod = LinkMovementMethod.getInstance()
                binding.intro.highlightColor = android.graphics.Color.TRANSPARENT
            } catch (e: Exception) {
                Log.e("MembershipFragment", "Failed to initialize intro text", e)
                binding.intro.text = ""
            }

            // Runs after layout so intro.lineCount is known. Three lines or fewer pins the
            // container at the top with scrolling off; more lines turn scrolling on, with
            // overscroll only when the content scrolls.
            title.post {
                if (intro.lineCount <= 3) {
                    introContainer.fullScroll(View.FOCUS_UP)
                    introContainer.scrollTo(0, 0)
                    introContainer.isScrollContainer = false
                    introContainer.isVerticalScrollBarEnabled = false
                    introContainer.overScrollMode = View.OVER_SCROLL_NEVER
                } else {
                    introContainer.isScrollContainer = true
                    introContainer.isVerticalScrollBarEnabled = true
                    introContainer.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                }
            }


            // Starts the billing connection and product queries whose results reach the LiveData
            // observed in observeViewModel.
            checkSupportFeature(
                requireContext(),
                mViewModel
            )

            // Resets the scroll position once more after the button's layout pass.
            butonContainer.post {
                introContainer.scrollTo(0, 0)
            }

            (AppProvider.get() as AppProviderImpl).prepare()
        }
    }

    /**
     * Opens the billing connection while holding a lock on the shared logger instance, then
     * queries two subscription products and one one-time product. All three callbacks share one
     * QueryCounter built around a single IntRef, so they count against the same counter. The
     * onComplete handed to the view model does nothing.
     */
    private fun checkSupportFeature(
        context: Context,
        viewModel: BillingViewModel
    ) {
        val onComplete: () -> Unit = {}
        val billingLogger: BillingLogger = BillingLogger.getInstance()
        val errorReporter = ErrorReporter(viewModel)
        // Locking the singleton serializes this startConnection call with any other block that
        // locks the same instance.
        synchronized(billingLogger) {
            val appCtx = context.applicationContext
            BillingLogger.log(appCtx, "checkSupportFeature:fff")
            billingLogger.startConnection(
                appCtx, FeatureChecker(
                    billingLogger,
                    errorReporter,
                    appCtx
                )
            )
        }

        // The IntRef starts at 0 and is shared by reference, so increments made by one callback
        // are seen by the others.
        val counter = Ref.IntRef()
        viewModel.onComplete = onComplete
        val queryCounter = QueryCounter(counter, viewModel)

        BillingLogger.getInstance()
            .queryProductDetails(context, "audio_editor_pro", "subs", ProDetailsCallback(viewModel, context, queryCounter))
        BillingLogger.getInstance()
            .queryProductDetails(context, "audio_editor_pro2", "subs", Pro2DetailsCallback(viewModel, queryCounter))
        BillingLogger.getInstance()
            .queryProductDetails(context, "audio_editor_lifetime_member", "inapp", LifetimeDetailsCallback(viewModel, queryCounter))
    }

    /**
     * Turns placeholder positions in modifiedDesc into positions in the formatted text. For each
     * link it formats the prefix before its placeholder, with the earlier labels substituted.
     * Example: in "A %1$s B %2$s" desc2 is 9; with the label "Manage", the prefix "A %1$s B "
     * becomes "A Manage B ", so the privacy link starts at 11. The offsets are right only when the
     * placeholders appear in the order %1, %2, %3.
     */
    private fun setupIntroLinks(builder: SpannableStringBuilder,
                           modifiedDesc: String,
                           desc1: Int,
                           desc2: Int,
                           desc3: Int,
                           manageSubscription: String,
                           privacyPolicy: String,
                           termsOfService: String) {
        if (desc1 >= 0) {
            // Formatting the prefix without arguments turns "%%" into "%" exactly as in desc, so
            // the lengths match.
            val prefix = String.format(modifiedDesc.substring(0, desc1))
            val start = prefix.length
            setLinkSpan(builder, start, start + manageSubscription.length) {
                // The click is ignored once the fragment is detached. It first tries an explicit
                // intent to the store app package, then a plain VIEW intent with
                // FLAG_ACTIVITY_NEW_TASK. If both fail, the errors are only printed.
                activity?.let { act ->
                    try {
                        val intent = Intent()
                        intent.setPackage("com.android.vending")
                        intent.action = Intent.ACTION_VIEW
                        intent.data =
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                        act.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/account/subscriptions")
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            act.startActivity(intent)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }

        if (desc2 >= 0) {
            var prefix = modifiedDesc.substring(0, desc2)
            // The first label replaces %1$s so this prefix has the same length it has in desc.
            prefix = String.format(prefix.replace("%1\$s", manageSubscription))
            val start = prefix.length
            setLinkSpan(builder, start, start + privacyPolicy.length) {
                (AppProvider.get() as AppProviderImpl).openPrivacyPolicy(requireActivity())
            }
        }

        if (desc3 >= 0) {
            var prefix = modifiedDesc.substring(0, desc3)
            // Both earlier labels are substituted so the offset includes their real lengths.
            prefix = String.format(prefix.replace("%1\$s", manageSubscription).replace("%2\$s", privacyPolicy))
            val start = prefix.length
            setLinkSpan(builder, start, start + termsOfService.length) {
                (AppProvider.get() as AppProviderImpl).openTermsOfService(requireActivity())
            }
        }
    }


    /**
     * Each uiState emission that has content redraws the screen. A null text field leaves its view
     * unchanged, and an empty one hides the view. The three product LiveData only update prices.
     */
    override fun observeViewModel() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            it.content?.let { state ->

                state.plan?.let { plan ->
                    binding.monthlyOption.setSelected(plan == BillingViewModel.Plan.MONTHLY)
                    // Exactly one option ends up selected for any non-null plan.
                    binding.yearlyOption.setSelected(plan == BillingViewModel.Plan.YEARLY)
                    binding.lifetimeOption.setSelected(plan == BillingViewModel.Plan.LIFETIME)
                }

                // Show gift banner
                if (state.showTrialGift) {
                    // Falls back to 7 days when the state has no trial length.
                    showFreeTrialBanner(state.trialDays ?: 7)

                } else {
                    // Cancelling stops the looping gift animation while it is hidden.
                    binding.giftLottie.cancelAnimation()
                    binding.giftLottie.visibility = View.GONE
                    binding.giftBg.visibility = View.GONE
                    binding.giftDesc1.visibility = View.GONE
                    binding.giftDesc2.visibility = View.GONE
                }

                // Show loading dialog
                if (state.showLoading) {
                    // A new loading dialog is shown on each emission with showLoading set.
                    DialogHelper.show(
                        childFragmentManager,
                        LoadingDialog()
                    )
                }

                // Show error
                state.toast?.let { error ->
                    ToastCompat.c(
                        requireContext(),
                        false,
                        error
                    ).d()
                }

                // Update texts, hiding the views whose text is empty
                state.subscribeText?.let { subscribeText ->
                    if (TextUtils.isEmpty(subscribeText)) {
                        // An empty text hides the button instead of showing a blank one.
                        binding.btnSubscribe.visibility = View.GONE
                    } else {
                        binding.btnSubscribe.visibility = View.VISIBLE
                        binding.btnSubscribe.text = subscribeText
                    }
                }

                state.subDesc?.let { subDesc ->
                    if (TextUtils.isEmpty(subDesc)) {
                        binding.subDesc.visibility = View.GONE
                    } else {
                        binding.subDesc.visibility = View.VISIBLE
                        binding.subDesc.text = subDesc
                    }
                }

                state.subDesc1?.let { subDesc1 ->
                    if (TextUtils.isEmpty(subDesc1)) {
                        binding.subDesc1.visibility = View.GONE
                    } else {
                        binding.subDesc1.visibility = View.VISIBLE
                        binding.subDesc1.text = subDesc1
                    }
                }
            }
        }

        // Reads the LiveData's current value rather than the emitted one, and falls back to a
        // fixed price string when the details or the offer are missing.
        mViewModel.lifetimeDetails.observe(viewLifecycleOwner) { _ ->
            binding.lifetimeOption.price =
                mViewModel.lifetimeDetails.value?.oneTimePurchaseOfferDetails?.formattedPrice ?: "\$26.99"
        }

        // Uses the first offer's first pricing phase with a positive amount, which skips free
        // phases. For phases of 0 and 4,990,000 micros, the second phase's formatted price is
        // shown.
        mViewModel.monthlyDetails.observe(viewLifecycleOwner) { _ ->
            binding.monthlyOption.price = mViewModel.monthlyDetails.value
                ?.subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull { phase -> phase.priceAmountMicros > 0L }
                ?.formattedPrice ?: "\$4.49"
        }

        // Price formatting for the yearly plan is left to the view model, called with a null
        // argument.
        mViewModel.yearlyDetails.observe(viewLifecycleOwner) { _ ->
            binding.yearlyOption.price = mViewModel.getYearlyPrice(null)
        }
    }



    private fun showFreeTrialBanner(trialDays: Int) {
        // Show Free Trial Section
        binding.giftLottie.apply {
            // Software rendering is used only on API 26 and 27.
            if (Build.VERSION.SDK_INT in arrayOf(Build.VERSION_CODES.O, Build.VERSION_CODES.O_MR1)) {
                setRenderMode(RenderMode.SOFTWARE)
            }
            // Image assets referenced by the animation JSON are loaded from this folder.
            imageAssetsFolder = "images/"
            setAnimation("json_freetrial.json")
            loop(true)
            playAnimation()

            binding.giftLottie.visibility =
                View.VISIBLE
        }

        binding.giftBg.visibility = View.VISIBLE
        binding.giftDesc1.text = getString(2131951859)
        binding.giftDesc1.visibility = View.VISIBLE

        // A negative skew slants the first line like italic text.
        binding.giftDesc1.paint?.textSkewX = -0.25f
        binding.giftDesc2.text = getString(2131951860, trialDays.toString())
        binding.giftDesc2.visibility = View.VISIBLE

        // The empty listener makes the background clickable, so it consumes taps instead of
        // passing them to views beneath it.
        binding.giftBg.setOnClickListener { }

        // Asks for another layout on the next frame, after the new text has been set.
        binding.giftDesc2.post { binding.giftDesc2.requestLayout() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it is active only
        // while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A true "show_trial" argument closes the screen at once, ahead of every other
                // check.
                arguments?.let { args ->
                    if (args.getBoolean("show_trial", false)) {
                        activity?.finish()
                        return
                    }
                }

                // While the gift banner is visible, back does nothing.
                if (binding.giftBg.visibility == View.VISIBLE) return

                // When a trial can be offered, the exit dialog takes the place of closing.
                if (mViewModel.canOfferTrial()) {
                    showExitDialog()
                } else {
                    activity?.finish()
                }
            }
        })
    }


    override fun onDestroyView() {
        // Cancels before super so the infinite animators stop driving views that are being torn
        // down.
        animatorSet?.cancel()
        animatorSet = null
        super.onDestroyView()
    }


    /**
     * Sends the current yearly price to the dialog as "arg_year_price" and logs show, leave and
     * trial events under the view model's event prefix.
     */
    private fun showExitDialog() {
        Analytics.logEvent("IAP", "${mViewModel.getEventPrefix()}_Popup_Show")
        val fragmentManager = childFragmentManager
        val yearlyPrice = mViewModel.getYearlyPrice(null)
        val listener = object : ExitTrialDialog.Listener {
            override fun onLeave() {
                Analytics.logEvent("IAP", "${mViewModel.getEventPrefix()}_Popup_Leave_Click")
                activity?.finish()
            }

            override fun onStartTrial() {
                Analytics.logEvent("IAP", "${mViewModel.getEventPrefix()}_Popup_TrialYearly_Click")
                val viewModel = mViewModel
                val activity = requireActivity()
                (AppProvider.get() as AppProviderImpl).prepare()
                // Without trial eligibility this goes straight to launchPurchase. Otherwise it
                // sets 30 trial days and runs startTrialPurchase on the IO dispatcher in the view
                // model's scope, which outlives this fragment's view.
                if (!viewModel.canOfferTrial()) {
                    (AppProvider.get() as AppProviderImpl).prepare()
                    viewModel.launchPurchase(activity, 6)
                } else {
                    viewModel.setTrialDays(30)
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.startTrialPurchase(activity)
                    }
                }
            }
        }
        val exitDialog = ExitTrialDialog()
        exitDialog.listener = listener
        val args = Bundle()
        args.putString("arg_year_price", yearlyPrice)
        exitDialog.arguments = args
        DialogHelper.show(fragmentManager, exitDialog)
    }

    override fun onResume() {
        super.onResume()

        Analytics.setCurrentScreen("IAP")

        // A null or unknown source maps to Home_PV, as do edit_tab and outputs_tab.
        val screenName = when (mViewModel.source) {
            "mix_save" -> "MixSave_PV"
            "merge_add" -> "MergeAddAudio_PV"
            "merge_save" -> "MergeSave_PV"
            "merge_subscribe" -> "MergeTopPro_PV"
            "audio_select" -> "AudioSelect_PV"
            "edit_tab" -> "Home_PV"
            "outputs_tab" -> "Home_PV"
            "settings" -> "Settings_PV"
            "splash" -> "New_PV"
            "audio_manager" -> "AudioManage_PV"
            else -> "Home_PV"
        }

        Analytics.logEvent("IAP", screenName)
    }

    private companion object {

        /**
         * Puts three spans on the same range: an underline, a foreground colour and a clickable
         * span. Colour -1 has all ARGB bits set, which is opaque white. EXCLUSIVE_EXCLUSIVE keeps
         * text inserted at either edge outside the link.
         */
        private fun setLinkSpan(spannable: SpannableStringBuilder,
                                startIndex: Int,
                                endIndex: Int,
                                onClick: () -> Unit) {
            val underlineSpan = object : UnderlineSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = -1
                }
            }
            spannable.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable.setSpan(
                ForegroundColorSpan(-1),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The clickable span also sets the underline and colour, because it draws
                    // after the span's own defaults and would otherwise tint the link.
                    ds.isUnderlineText = true
                    ds.color = -1
                }
            }
            spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
