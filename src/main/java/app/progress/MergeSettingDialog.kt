/*
 * Shows three seek bars that set fade-in, fade-out and overlap times, in steps of 0.1 s, for the
 * song passed in the arguments, and reports the values through two callbacks. onCreateView
 * inflates the layout and builds the binding, and onViewCreated seeds the bars from the song and
 * attaches the listeners. onDestroyView clears the binding, so binding is usable only between
 * those calls. Every drag end sends all three current values to onApply, not just the moved one.
 * On dismiss, onDismissed learns which bars the user started dragging, and onResume restarts
 * MultiTrackPlayer when pendingRefresh is set.
 */
package app.progress

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.datastore.preferences.protobuf.w0
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import base.BaseDialogFragment
import views.ViewFinder
import typeface.TypefaceRegistry
import y3.MergeSettingBinding
import app.listeners.DismissClickListener
import app.listeners.HelpClickListener
import java.util.Locale

class MergeSettingDialog : BaseDialogFragment() {

    /**
     * Non-null only from a successful onCreateView until onDestroyView; every binding!! below
     * depends on running inside that window.
     */
    private var binding: MergeSettingBinding? = null
    /**
     * This class only reads it, in onResume.
     */
    var pendingRefresh = false

    /**
     * Receives the song and the fade-in, fade-out and overlap seconds each time a drag ends on any
     * bar, and only when song is non-null.
     */
    var onApply: ((Song, Float, Float, Float) -> Unit)? = null
    /**
     * Fires from onDismiss with the three touched flags, and only when a song was passed.
     */
    var onDismissed: ((fadeInTouched: Boolean, fadeOutTouched: Boolean, overlapTouched: Boolean) -> Unit)? = null

    /**
     * Set on a drag start of the matching bar and never reset. So they record that the bar was
     * touched during this dialog's life, not that its value changed.
     */
    private var fadeInTouched = false
    private var fadeOutTouched = false
    private var overlapTouched = false

    /**
     * Resolved from the arguments on first access. If it is null, no values are seeded and neither
     * callback fires.
     */
    val song: Song? by lazy {
        arguments?.getParcelable(StringDecoder.decode("", ""))
    }

    companion object {
        init {
            StringDecoder.decode("", "")
        }

        /**
         * Read as a Boolean in onViewCreated; absent means false, so overlap controls show by
         * default.
         */
        @JvmField
        val KEY_HIDE_OVERLAP: String = StringDecoder.decode("", "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // Not attached here; the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.dialog_audio_merge_setting, container, false)
        // Id of the view being looked up, reported when it is missing from the layout
        var missingId = R.id.close
        // Each lookup records its id in missingId before running. A null result leaves the block
        // early, so the exception below names the failing view. Some views are looked up only to
        // check they exist and are not kept in the binding.
        run bind@{
            val close = ViewFinder.a<TextView>(R.id.close, view) ?: return@bind
            missingId = R.id.divider
            val divider = ViewFinder.a<View>(R.id.divider, view) ?: return@bind
            missingId = R.id.dragBar
            ViewFinder.a<ImageView>(R.id.dragBar, view) ?: return@bind
            missingId = R.id.fadeInDesc
            ViewFinder.a<TextView>(R.id.fadeInDesc, view) ?: return@bind
            missingId = R.id.fadeInIcon
            ViewFinder.a<ImageView>(R.id.fadeInIcon, view) ?: return@bind
            missingId = R.id.fadeInLabel
            ViewFinder.a<TextView>(R.id.fadeInLabel, view) ?: return@bind
            missingId = R.id.fadeInSeekbar
            val fadeInSeekbar = ViewFinder.a<SeekBar>(R.id.fadeInSeekbar, view) ?: return@bind
            missingId = R.id.fadeInValue
            val fadeInValue = ViewFinder.a<TextView>(R.id.fadeInValue, view) ?: return@bind
            missingId = R.id.fadeOutDesc
            ViewFinder.a<TextView>(R.id.fadeOutDesc, view) ?: return@bind
            missingId = R.id.fadeOutIcon
            ViewFinder.a<ImageView>(R.id.fadeOutIcon, view) ?: return@bind
            missingId = R.id.fadeOutLabel
            ViewFinder.a<TextView>(R.id.fadeOutLabel, view) ?: return@bind
            missingId = R.id.fadeOutSeekbar
            val fadeOutSeekbar = ViewFinder.a<SeekBar>(R.id.fadeOutSeekbar, view) ?: return@bind
            missingId = R.id.fadeOutValue
            val fadeOutValue = ViewFinder.a<TextView>(R.id.fadeOutValue, view) ?: return@bind
            missingId = R.id.help
            val help = ViewFinder.a<ImageView>(R.id.help, view) ?: return@bind
            missingId = R.id.ic_pro
            val icPro = ViewFinder.a<ImageView>(R.id.ic_pro, view) ?: return@bind
            missingId = R.id.overlapDesc
            val overlapDesc = ViewFinder.a<TextView>(R.id.overlapDesc, view) ?: return@bind
            missingId = R.id.overlapIcon
            val overlapIcon = ViewFinder.a<ImageView>(R.id.overlapIcon, view) ?: return@bind
            missingId = R.id.overlapLabel
            val overlapLabel = ViewFinder.a<TextView>(R.id.overlapLabel, view) ?: return@bind
            missingId = R.id.overlapSeekbar
            val overlapSeekbar = ViewFinder.a<SeekBar>(R.id.overlapSeekbar, view) ?: return@bind
            missingId = R.id.overlapValue
            val overlapValue = ViewFinder.a<TextView>(R.id.overlapValue, view) ?: return@bind
            missingId = com.applovin.mediation.R.id.title
            ViewFinder.a<TextView>(com.applovin.mediation.R.id.title, view) ?: return@bind
            // Assumes the layout root is a ConstraintLayout; any other root throws
            // ClassCastException here.
            val root = view as ConstraintLayout
            binding = MergeSettingBinding(
                root, close, divider, fadeInSeekbar, fadeInValue, fadeOutSeekbar, fadeOutValue,
                help, icPro, overlapDesc, overlapIcon, overlapLabel, overlapSeekbar, overlapValue
            )
            // Normal exit. Falling through past the block means a lookup failed.
            return root
        }
        // Turns the numeric id into its full resource name for the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ẩn phần cài đặt overlap khi được yêu cầu qua arguments.
        val hideOverlap = arguments?.getBoolean(KEY_HIDE_OVERLAP, false) ?: false

        // All five overlap views share one visibility flag, so the row shows or hides as a unit.
        val showOverlap = !hideOverlap
        binding!!.let {
            it.overlapIcon.isVisible = showOverlap
            it.overlapLabel.isVisible = showOverlap
            it.overlapDesc.isVisible = showOverlap
            it.overlapValue.isVisible = showOverlap
            it.overlapSeekbar.isVisible = showOverlap
            // The pro badge needs both the overlap row visible and w0.i() returning false.
            it.icPro.isVisible = !hideOverlap && !w0.i()
        }

        // All three value labels start dimmed. A label brightens only while its bar is dragged.
        setInactiveLabel(binding!!.fadeInValue)
        setInactiveLabel(binding!!.fadeOutValue)
        setInactiveLabel(binding!!.overlapValue)

        // Mỗi bước = 0.1s
        binding!!.fadeInSeekbar.max = 100
        // 100 steps of 0.1 s cap each fade at 10.0 s.
        binding!!.fadeOutSeekbar.max = 100
        // 200 steps cap overlap at 20.0 s.
        binding!!.overlapSeekbar.max = 200

        // Listeners are attached only after this seeding, so these progress writes do not reach
        // onProgressChanged. SeekBar clamps values above max.
        song?.let {
            val initFadeIn = it.fadeIn
            // Dividing by 0.1 and truncating can lose a step: 2.35 s gives 23.4999…, so progress
            // 23, which the bar reads back as 2.3 s.
            binding!!.fadeInSeekbar.progress = (initFadeIn / 0.1f).toInt()
            // The label shows the exact stored seconds, which can differ from the truncated bar
            // position until the bar is moved.
            updateFadeInValue(initFadeIn)

            val initFadeOut = it.fadeOut
            binding!!.fadeOutSeekbar.progress = (initFadeOut / 0.1f).toInt()
            updateFadeOutValue(initFadeOut)

            val initOverlap = it.overlap
            binding!!.overlapSeekbar.progress = (initOverlap / 0.1f).toInt()
            updateOverlapValue(initOverlap)
        }

        binding!!.fadeInSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic changes still refresh the text but leave the label style alone.
                if (fromUser) {
                    setActiveLabel(binding!!.fadeInValue)
                }
                // Progress 37 becomes about 3.7 s. Float multiplication may add a tiny error,
                // which the label's format hides.
                val fadeIn = progress * 0.1f
                updateFadeInValue(fadeIn)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Marks the bar as touched even if the user releases it without moving it.
                fadeInTouched = true
                setActiveLabel(binding!!.fadeInValue)
            }

            // Nothing is applied during the drag. On release, all three bars are read, so onApply
            // always gets a full set, even when the other bars were never touched.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setInactiveLabel(binding!!.fadeInValue)
                song?.let {
                    val fadeIn = binding!!.fadeInSeekbar.progress * 0.1f
                    val fadeOut = binding!!.fadeOutSeekbar.progress * 0.1f
                    val overlap = binding!!.overlapSeekbar.progress * 0.1f
                    onApply?.invoke(it, fadeIn, fadeOut, overlap)
                }
            }
        })


        // Same pattern as the fade-in listener, recording into fadeOutTouched.
        binding!!.fadeOutSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    setActiveLabel(binding!!.fadeOutValue)
                }
                val fadeOut = progress * 0.1f
                updateFadeOutValue(fadeOut)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                fadeOutTouched = true
                setActiveLabel(binding!!.fadeOutValue)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setInactiveLabel(binding!!.fadeOutValue)
                song?.let {
                    val fadeIn = binding!!.fadeInSeekbar.progress * 0.1f
                    val fadeOut = binding!!.fadeOutSeekbar.progress * 0.1f
                    val overlap = binding!!.overlapSeekbar.progress * 0.1f
                    onApply?.invoke(it, fadeIn, fadeOut, overlap)
                }
            }
        })

        // Same pattern again; overlap progress ranges over 0–200, so overlap spans 0.0–20.0 s.
        binding!!.overlapSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    setActiveLabel(binding!!.overlapValue)
                }
                val overlap = progress * 0.1f
                updateOverlapValue(overlap)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                overlapTouched = true
                setActiveLabel(binding!!.overlapValue)
            }

            // Still sends all three values. Seeded bars keep the song's truncated values rather
            // than the exact stored seconds.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setInactiveLabel(binding!!.overlapValue)
                song?.let {
                    val fadeIn = binding!!.fadeInSeekbar.progress * 0.1f
                    val fadeOut = binding!!.fadeOutSeekbar.progress * 0.1f
                    val overlap = binding!!.overlapSeekbar.progress * 0.1f
                    onApply?.invoke(it, fadeIn, fadeOut, overlap)
                }
            }
        })

        binding!!.close.setOnClickListener(DismissClickListener(this, 1))
        binding!!.help.setOnClickListener(HelpClickListener(this, 1))

    }

    private fun setActiveLabel(textView: TextView) {
        // The nullable cast yields null for a missing registry entry instead of throwing.
        textView.typeface = TypefaceRegistry.typefaces[StringDecoder.decode("", "")] as Typeface?
        textView.setTextColor(Color.WHITE)
    }

    private fun setInactiveLabel(textView: TextView) {
        // The dimmed style pairs a registry typeface with a resource color. setActiveLabel swaps
        // both back.
        textView.typeface = TypefaceRegistry.typefaces[StringDecoder.decode("", "")] as Typeface?
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(textView.context, R.color.white_alpha_70))
    }

    private fun updateFadeInValue(fadeIn: Float) {
        // Locale.US keeps the decimal separator a dot on every device. The unit text comes from
        // R.string.sc as the second argument.
        binding!!.fadeInValue.text = String.format(Locale.US, StringDecoder.decode("", ""), fadeIn, getString(R.string.sc))
    }

    private fun updateFadeOutValue(fadeOut: Float) {
        binding!!.fadeOutValue.text = String.format(Locale.US, StringDecoder.decode("", ""), fadeOut, getString(R.string.sc))
    }

    private fun updateOverlapValue(overlap: Float) {
        binding!!.overlapValue.text = String.format(Locale.US, StringDecoder.decode("", ""), overlap, getString(R.string.sc))
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when pendingRefresh is true at the time the dialog returns to the
        // foreground.
        if (pendingRefresh) {
            MultiTrackPlayer.play()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires after the base dismissal handling, even when no bar was touched; then all three
        // flags are false.
        song?.let { onDismissed?.invoke(fadeInTouched, fadeOutTouched, overlapTouched) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references. Any later binding!! access, such as a queued listener call,
        // would throw.
        binding = null
    }
}
