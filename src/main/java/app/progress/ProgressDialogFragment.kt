/*
 * A progress dialog with no title and a transparent window that cannot be cancelled. Its width is
 * the screen width less a fixed margin, and it shows an animated title, a percentage readout and a
 * cancel button. onCreateView binds the child views into an ExportProgressBinding, or throws with
 * the name of the first missing id. onViewCreated and onStart start the title animation through
 * showText, which posts a DotsAnimationRunnable. Cancel, dismiss, onPause, onDestroyView and
 * onDestroy all stop the animation, and onDestroy clears the binding, so showText and
 * stopDotsAnimation check isFragmentUnusable before touching views.
 */
package app.progress

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.listeners.CancelClickListener
import app.ui.util.ScreenUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.NoTouchSeekBar
import app.ui.util.isFragmentUnusable
import databinding.ExportProgressBinding
import kotlin.jvm.internal.Ref
import strings.StringDecoder
import views.ViewFinder

/**
 * Progress dialog with transparent background.
 * Theme: FadeScaleDialogTheme
 */
class ProgressDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // Value shown in tvPercentageNumber, followed by '%'
    var percentage = DEFAULT_VALUE

    // Whether the title text animation is running
    var textShowing = false
    var dotsRunnable: DotsAnimationRunnable? = null

    /**
     * Assigned only in onCreateView and set to null at the end of onDestroy, so it is null before
     * the view exists and after destruction.
     */
    var binding: ExportProgressBinding? = null

    /**
     * Released in onDestroy so the fragment no longer holds a reference to the listener.
     */
    var cancelListener: CancelListener? = null
    val showCancelButton = true
    val message = ""


    /**
     * Returns early when the views are gone. Callbacks are removed only if the animation is marked
     * as running, so repeated calls from several lifecycle methods do nothing after the first.
     */
    fun stopDotsAnimation() {
        if (isFragmentUnusable(binding)) return
        if (textShowing && !isFragmentUnusable(binding)) {
            textShowing = false
            dotsRunnable?.let {
                binding!!.tvTitleText.removeCallbacks(it)
            }
            dotsRunnable = null
        }
    }

    /**
     * Trims the message, writes the title and percentage views, and starts a fresh dots animation.
     * Call it only after onCreateView has set the binding; otherwise it returns without doing
     * anything.
     */
    fun showText(message: String) {
        if (isFragmentUnusable(binding)) return

        textShowing = true
        // One of two suffixes is chosen by what the message ends with; removeSuffix leaves the
        // string unchanged when that suffix is absent.
        val actualMessage = message.removeSuffix(
            if (message.endsWith(StringDecoder.decode("", ""), false)) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
        )
        binding!!.tvTitleText.text = actualMessage + StringDecoder.decode("", "")

        binding!!.tvLeftParenthesis.text = StringDecoder.decode("", "")
        // With the default percentage of 0, the number view reads "0%".
        binding!!.tvPercentageNumber.text = "$percentage%"
        binding!!.tvPercentageSymbol.text = StringDecoder.decode("", "")

        binding!!.tvPercentageNumber.gravity = Gravity.CENTER
        binding!!.tvPercentageNumber.textAlignment = View.TEXT_ALIGNMENT_CENTER


        // Ref.IntRef starts at 0, so the first frame uses the tick-0 suffix and replaces the title
        // text set above.
        val runnable = DotsAnimationRunnable(this, Ref.IntRef(), actualMessage)
        binding!!.tvTitleText.post(runnable)
    }

    /**
     * The animation is stopped before the framework handles the cancel, while the binding is still
     * set.
     */
    override fun onCancel(dialog: DialogInterface) {

        stopDotsAnimation()
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {

        stopDotsAnimation()
        super.onDismiss(dialog)
    }



    override fun getTheme(): Int {
        return R.style.FadeScaleDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // setCancelable(false) already blocks back and outside-touch cancellation; the key
        // listener also consumes the back key.
        dialog!!.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setOnKeyListener(this@ProgressDialogFragment)
        }
        dialog!!.window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = attributes
            layoutParams.gravity = Gravity.CENTER

            // The margin is the result of m0_2.h(40), subtracted from the screen width in pixels.
            val width = ScreenUtils.getScreenWidth(requireContext()) -
                com.android.billingclient.api.m0_2.h(40)

            layoutParams.width = width

            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

            // Assigning attributes back makes the window apply the changed gravity, width and
            // height.
            attributes = layoutParams
        }
        val view = inflater.inflate(R.layout.layout_progress_dialog_new, container, false)
        // Id of the first child view that could not be found
        var missingId = R.id.btnCancel
        val btnCancel = ViewFinder.findChildViewById(R.id.btnCancel, view) as TextView?
        if (btnCancel != null) {
            missingId = R.id.noTouchSeekBar
            val noTouchSeekBar = ViewFinder.findChildViewById(R.id.noTouchSeekBar, view) as NoTouchSeekBar?
            if (noTouchSeekBar != null) {
                // Throws ClassCastException if the inflated root of the layout is not a
                // ConstraintLayout.
                val root = view as ConstraintLayout
                missingId = R.id.tvLeftParenthesis
                val tvLeftParenthesis = ViewFinder.findChildViewById(R.id.tvLeftParenthesis, view) as TextView?
                if (tvLeftParenthesis != null) {
                    missingId = R.id.tvPercentageNumber
                    val tvPercentageNumber = ViewFinder.findChildViewById(R.id.tvPercentageNumber, view) as TextView?
                    if (tvPercentageNumber != null) {
                        missingId = R.id.tvPercentageSymbol
                        val tvPercentageSymbol = ViewFinder.findChildViewById(R.id.tvPercentageSymbol, view) as TextView?
                        if (tvPercentageSymbol != null) {
                            missingId = R.id.tvTitleText
                            val tvTitleText = ViewFinder.findChildViewById(R.id.tvTitleText, view) as TextView?
                            if (tvTitleText != null) {
                                binding = ExportProgressBinding(
                                    root,
                                    btnCancel,
                                    noTouchSeekBar,
                                    tvLeftParenthesis,
                                    tvPercentageNumber,
                                    tvPercentageSymbol,
                                    tvTitleText
                                )
                                return root
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:type/name form, which is appended to the
        // exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show/hide cancel button
        binding!!.btnCancel.visibility = if (showCancelButton) View.VISIBLE else View.GONE
        // Registered on every view creation, because the binding, and with it the button, is
        // rebuilt each time.
        binding!!.btnCancel.setOnClickListener(CancelClickListener(this, 1))

        // Set message text
        if (message.isNotEmpty()) {
            showText(message)
        } else {
            // Only the first matching suffix, in the order checked, is removed, and the result is
            // then trimmed.
            val savingText = requireContext().getString(R.string.saving_ellipsis)
            val cleanText = when {
                savingText.endsWith(StringDecoder.decode("", ""), false) ->
                    savingText.removeSuffix(StringDecoder.decode("", "")).trim()
                savingText.endsWith(StringDecoder.decode("", ""), false) ->
                    savingText.removeSuffix(StringDecoder.decode("", "")).trim()
                savingText.endsWith(StringDecoder.decode("", ""), false) ->
                    savingText.removeSuffix(StringDecoder.decode("", "")).trim()
                else -> savingText.trim()
            }
            showText(cleanText)
        }
    }

    /**
     * onPause stops the animation, so coming back to the foreground restarts it here, but only
     * when message is not empty.
     */
    override fun onStart() {
        super.onStart()

        // Start animation if we have a message and not already showing
        if (message.isNotEmpty() && !textShowing) {
            showText(message)
        }
    }

    override fun onPause() {

        stopDotsAnimation()
        super.onPause()
    }

    override fun onDestroyView() {

        stopDotsAnimation()
        super.onDestroyView()
    }

    /**
     * The binding is cleared after super.onDestroy so that stopDotsAnimation still sees it during
     * teardown.
     */
    override fun onDestroy() {

        stopDotsAnimation()
        cancelListener = null
        super.onDestroy()
        binding = null
    }

    /**
     * Returning true consumes the back key so it cannot close the dialog; other keys return false
     * and are handled normally.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return false
    }


    /**
     * Callback type for the cancelListener property.
     */
    interface CancelListener {
        fun cancel()
    }

}
