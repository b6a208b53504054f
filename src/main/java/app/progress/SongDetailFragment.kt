/*
 * Shows a dialog with details of the Song passed in the fragment arguments. onCreateView binds
 * each expected child view by hand and throws if any is missing; otherwise it stores a
 * SongDetailBinding that onViewCreated then dereferences with !!, so the two must run in that
 * order. onViewCreated first runs the integrity checks. It then fills the title, the format, bit
 * rate and sample rate read from the file with MediaMetadataRetriever, the duration, the size and
 * the path. From API 26 up, the path is underlined and opens the file in another app through
 * FileProvider.
 */
package app.progress

import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import base.BaseDialogFragment
import com.android.billingclient.api.m0_2
import appcontext.AppContextHolder as AppHolder
import databinding.SongDetailBinding
import dev.android.player.framework.data.model.Song
import security.guard.SignatureGuard
import integrity.IntegrityChecker
import java.io.File
import java.util.Arrays
import java.util.Locale
import strings.StringDecoder
import format.DurationFormatter as JavaDuration
import app.ui.util.AudioFileCheck
import app.ui.util.ExpandedTouchDelegate

class SongDetailFragment : BaseDialogFragment() {
    /**
     * Null until onCreateView reaches the end of its lookups; it is not cleared anywhere in this
     * class.
     */
    private var binding: SongDetailBinding? = null

    /**
     * The Activity Result API needs registration before the fragment is started, so the launcher
     * is made as a field initializer; its result is ignored.
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Read once on first access; null when there are no arguments or no Song under the key.
     */
    private val songLazy = lazy { arguments?.getParcelable<Song>(StringDecoder.decode("", "")) }

    fun getSong(): Song? = songLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_song_detail, container, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.bit_rate_title
        // Each step records its id in missingId before looking the view up, so an early return
        // leaves the id of the first absent view. Label views are only checked for presence, and
        // only value views are kept.
        run bind@{
            if (ViewBindings.findChildViewById<TextView>(view, R.id.bit_rate_title) == null) return@bind
            missingId = R.id.bit_rate_value
            val bitRateValue = ViewBindings.findChildViewById<TextView>(view, R.id.bit_rate_value) ?: return@bind
            missingId = R.id.close
            val close = ViewBindings.findChildViewById<TextView>(view, R.id.close) ?: return@bind
            missingId = R.id.song_duration
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_duration) == null) return@bind
            missingId = R.id.song_duration_value
            val songDurationValue =
                ViewBindings.findChildViewById<TextView>(view, R.id.song_duration_value) ?: return@bind
            missingId = R.id.song_form
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_form) == null) return@bind
            missingId = R.id.song_form_value
            val songFormValue = ViewBindings.findChildViewById<TextView>(view, R.id.song_form_value) ?: return@bind
            missingId = R.id.song_location
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_location) == null) return@bind
            missingId = R.id.song_location_value
            val songLocationValue =
                ViewBindings.findChildViewById<TextView>(view, R.id.song_location_value) ?: return@bind
            missingId = R.id.song_sample_rate
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_sample_rate) == null) return@bind
            missingId = R.id.song_sample_rate_value
            val songSampleRateValue =
                ViewBindings.findChildViewById<TextView>(view, R.id.song_sample_rate_value) ?: return@bind
            missingId = R.id.song_size
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_size) == null) return@bind
            missingId = R.id.song_size_value
            val songSizeValue = ViewBindings.findChildViewById<TextView>(view, R.id.song_size_value) ?: return@bind
            missingId = R.id.song_title
            if (ViewBindings.findChildViewById<TextView>(view, R.id.song_title) == null) return@bind
            missingId = R.id.song_title_value
            val songTitleValue =
                ViewBindings.findChildViewById<TextView>(view, R.id.song_title_value) ?: return@bind
            missingId = com.applovin.mediation.R.id.title
            if (ViewBindings.findChildViewById<TextView>(view, com.applovin.mediation.R.id.title) == null) return@bind
            missingId = R.id.top_bar
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.top_bar) == null) return@bind
            // The layout root is cast directly, so a different root type throws ClassCastException
            // here.
            val root = view as NestedScrollView
            binding = SongDetailBinding(
                root,
                bitRateValue,
                close,
                songDurationValue,
                songFormValue,
                songLocationValue,
                songSampleRateValue,
                songSizeValue,
                songTitleValue
            )
            // run is inline, so this returns from onCreateView itself; execution falls through to
            // the throw only when some lookup failed.
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        // Runs before any view is filled.
        SignatureGuard.verifyIntegrity(context)

        // Tamper check: the value read from the context must match the expected bytes,
        // either fully or on a random-length prefix
        try {
            // substring throws if the string is shorter than 1797 characters, and that falls into
            // the catch below, which halts.
            val signature = IntegrityChecker.getSignatureString(context).substring(1766, 1797).toByteArray()
            val expected = "".toByteArray()
            if (System.currentTimeMillis() % 2 == 0L) {
                // The bound is drawn from [0, size/2) and the loop is inclusive: 31 ASCII bytes
                // give size/2 = 15, so between 1 and 15 leading bytes are compared.
                val checkedUntil = IntegrityChecker.random.nextInt(0, signature.size / 2)
                for (index in 0..checkedUntil) {
                    if (signature[index] != expected[index]) {
                        IntegrityChecker.halt()
                    }
                }
            } else if (!Arrays.equals(expected, signature)) {
                IntegrityChecker.halt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            IntegrityChecker.halt()
        }

        binding!!.songTitleValue.text = (getSong()?.title ?: "")

        // Takes the text after the last dot and uppercases it: "/music/a.b.mp3" gives "MP3", and a
        // path with no dot gives an empty string.
        binding!!.songFormValue.text = (getSong()?.path ?: "")
            .run { lastIndexOf(".").let { if (it == -1) "" else substring(it + 1) } }
            .uppercase(Locale.ROOT)

        val selectedPath = getSong()?.path ?: ""
        binding!!.bitRateValue.text =
            run {
                // The retriever is released right after extraction through also. A non-numeric
                // value makes toInt throw, which is caught and shows the fallback.
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(selectedPath)
                    val metadata = retriever.extractMetadata(20).also { retriever.release() }
                    if (metadata != null) {
                        // Integer division: "320000" becomes 320.
                        String.format(
                            Locale.US,
                            "",
                            (Integer.valueOf(metadata.toInt()) / 1000)
                        )
                    } else {
                        // The same fallback string is used when the value is absent and when any
                        // step throws.
                        AppHolder.application.getString(2131952404)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppHolder.application.getString(2131952404)
                }
            }

        binding!!.songSampleRateValue.text =
            run {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(selectedPath)
                    // Divides by 1000.0, so the result keeps decimals: "44100" becomes 44.1.
                    val metadata = retriever.extractMetadata(38).also { retriever.release() }
                    if (metadata != null) {
                        String.format(
                            Locale.US,
                            "",
                            (Integer.valueOf(metadata.toInt()) / 1000.0)
                        )
                    } else {
                        AppHolder.application.getString(2131952404)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppHolder.application.getString(2131952404)
                }
            }

        // A missing song shows the formatted value of 0.
        binding!!.songDurationValue.text = JavaDuration.format((getSong()?.duration ?: 0).toLong())
        binding!!.songSizeValue.text = AudioFileCheck.formatSize(getSong()?.size ?: 0L)

        // Below API 26 the path is plain white text with links off and no click handler. From API
        // 26 up it is underlined, colored and clickable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding!!.songLocationValue.apply {
                setTextColor(ContextCompat.getColor(context, R.color.white))
                autoLinkMask = 0
                text = getSong()?.path ?: ""
            }
        } else {
            val spannable = SpannableString(getSong()?.path ?: "")
            // The span covers the whole path; an empty path gets a zero-length span.
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding!!.songLocationValue.apply {
                setTextColor(ContextCompat.getColor(context, R.color.color_eea045))
                autoLinkMask = Linkify.ALL
                text = spannable
                setOnClickListener {
                    try {
                        // getUriForFile throws IllegalArgumentException for a file outside the
                        // provider's configured paths. The catch only logs it, so the tap then
                        // does nothing.
                        val externalUri = FileProvider.getUriForFile(
                            requireContext(),
                            "",
                            File(getSong()?.path ?: "")
                        )
                        activityLauncher.launch(
                            Intent().apply {
                                // Assigning flags replaces any earlier ones. The read grant lets
                                // the receiving app open the content URI.
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                action = Intent.ACTION_VIEW
                                // The wildcard type leaves the choice of viewer to any app that
                                // accepts the URI.
                                setDataAndType(externalUri, "*/*")
                            }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val closeButton = binding!!.close
        val padding = m0_2.h(10)
        val closeParent = closeButton.parent as? View
        // Enlarge the touch area of the close button by the padding on each side
        closeParent?.post {
            // The hit rect is in the parent's coordinates: bounds 0,0,48,48 with padding 10 become
            // -10,-10,58,58. The rect is added to an ExpandedTouchDelegate on the parent, reusing
            // one already installed. A delegate of any other type is replaced.
            val allocation = Rect()
            closeButton.getHitRect(allocation)
            allocation.left -= padding
            allocation.top -= padding
            allocation.right += padding
            allocation.bottom += padding
            (closeParent.touchDelegate as? ExpandedTouchDelegate ?: ExpandedTouchDelegate(closeButton)
                .also { closeParent.touchDelegate = it })
                .addDelegate(TouchDelegate(allocation, closeButton))
        }
        // Closing only dismisses the dialog; nothing is saved or returned.
        binding!!.close.setOnClickListener { dismiss() }
    }

    companion object {
        init { StringDecoder.decode("", "") }
    }
}
