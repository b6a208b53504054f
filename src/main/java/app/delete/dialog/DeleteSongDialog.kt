/*
 * Shows a confirmation dialog for deleting one or more songs passed in as a parcelable list.
 * Factory.show stores the songs in the fragment's arguments and attaches a listener before
 * displaying the dialog. onCreateView inflates the layout and builds the binding from three
 * required child views, and onViewCreated runs signature checks, sets the title and wires the
 * buttons. The binding only exists between onCreateView and onDestroyView.
 */
package app.delete.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import bravevel.mp3cutter.musiceditor.R
import databinding.DeleteSongBinding
import dev.android.player.framework.data.model.Song
import dev.android.player.widget.text.CornersButton
import base.BaseDialogFragment
import ui.DialogHelper
import security.guard.SignatureGuard
import integrity.IntegrityCheck
import strings.StringDecoder
import app.ui.util.TextFileUtils
import views.ViewFinder as ViewLookup

class DeleteSongDialog : BaseDialogFragment() {

    /**
     * Implemented by the caller to carry out the deletion; it receives the same list the dialog
     * was created with.
     */
    interface DeleteListener {
        fun onDeleteClick(song: List<Song>)
    }

    /**
     * Read lazily from the arguments on first use, so it reflects the bundle set by show. A
     * missing bundle or key yields an empty list, which makes onViewCreated dismiss at once.
     */
    private val songs: List<Song> by lazy {
        arguments?.getParcelableArrayList<Song>(StringDecoder.decode("", "")) ?: arrayListOf()
    }

    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated dereferences it with !!.
     */
    private var binding: DeleteSongBinding? = null

    /**
     * Not kept in the arguments, so it is null after the system recreates the fragment, and delete
     * taps then do nothing.
     */
    var listener: DeleteListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.dialog_delete_song, container, false)
        // Tracks the view currently being looked up, so the exception below names the first absent
        // child.
        var missingId = R.id.btn_cancel
        val btnCancel = ViewLookup.findChildById(R.id.btn_cancel, root) as CornersButton?
        if (btnCancel != null) {
            missingId = R.id.btn_delete
            val btnDelete = ViewLookup.findChildById(R.id.btn_delete, root) as CornersButton?
            if (btnDelete != null) {
                missingId = com.applovin.mediation.R.id.title
                val title = ViewLookup.findChildById(com.applovin.mediation.R.id.title, root) as TextView?
                if (title != null) {
                    val layout = root as LinearLayout
                    binding = DeleteSongBinding(layout, btnCancel, btnDelete, title)
                    return layout
                }
            }
        }
        // A required child view is missing from the layout
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // Runs before any UI setup. Any exception inside the try, including an out-of-range
        // substring on a short signature, also ends in IntegrityCheck.fail.
        SignatureGuard.check(context)
        // Compares a slice of the app signature with the expected bytes
        try {
            val signature = IntegrityCheck.readSignature(context).substring(1947, 1978)
            val actual = signature.toByteArray()
            val expected = "".toByteArray()
            // When the clock reading is even, only a random-length prefix of the bytes is
            // compared; otherwise the whole arrays must match.
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = IntegrityCheck.random.nextInt(0, actual.size / 2)
                var result = 134217728
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                // result keeps its starting value only if every compared byte matched, which makes
                // the xor zero; a mismatch sets 16, and the check fails.
                if ((result xor 0x8000000) != 0) {
                    IntegrityCheck.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                IntegrityCheck.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            IntegrityCheck.fail()
        }
        // With nothing to delete, the dialog closes before the binding is touched.
        if (songs.isEmpty()) {
            dismiss()
            return
        }
        binding!!.apply {
            // With one song, the title quotes its name (a song titled Intro shows as 'Intro');
            // with more songs, a formatted count is used instead. fromHtmlHighlight turns the
            // resource string into the styled text that is shown.
            if (songs.size == 1) {
                val songTitle = "'${songs[0].title}'"
                val titleText = getString(2131951837, songTitle)
                val colorInt = TextFileUtils.fromHtmlHighlight(requireContext(), titleText)
                title.setText(colorInt)
            } else {
                val songTitleSize = String.format(StringDecoder.decode("", ""), songs.size)
                val titleText = getString(2131951838, songTitleSize)
                val colorInt = TextFileUtils.fromHtmlHighlight(requireContext(), titleText)
                title.setText(colorInt)
            }
            btnCancel.setOnClickListener {
                dismiss()
            }
            // The dialog stays open after this tap, so dismissing after the deletion is up to the
            // listener.
            btnDelete.setOnClickListener {
                listener?.onDeleteClick(songs)
            }
        }
    }

    companion object Factory {

        @JvmStatic
        fun show(
            activity: AppCompatActivity,
            songs: List<Song>,
            listener: DeleteListener
        ) {
            DeleteSongDialog().apply {
                arguments =
                    Bundle().apply {
                        putParcelableArrayList(StringDecoder.decode("", ""), ArrayList(songs))
                    }
                this.listener = listener
                DialogHelper.show(activity, this)
            }
        }
    }
}
