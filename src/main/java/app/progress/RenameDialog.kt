/*
 * Shows a rename box for the song passed in its arguments. The box is prefilled with the file name
 * without its extension. The click handlers call back into this fragment: showRenaming locks the
 * buttons, and renameTo moves the file, updates the MediaStore row and the Song object, tells the
 * listener and closes the dialog. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package app.progress

import android.content.ContentValues
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import app.listeners.DialogClickListener
import app.listeners.MultiClickListener
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song
import java.io.File

/**
 * Renames an output. OK runs DialogClickListener kind 1, which checks the name and calls
 * [renameTo]; cancel runs MultiClickListener kind 1. [listener] hears the renamed song.
 */
class RenameDialog : DialogFragment() {

    /**
     * Hand-built view binding over dialog_rename. Each lookup in onCreateView uses !!, so a
     * missing id in the layout fails at inflation.
     */
    class Binding(
        private val rootView: LinearLayout,
        @JvmField val nameEdit: EditText,
        @JvmField val errorText: TextView,
        @JvmField val btnCancel: TextView,
        @JvmField val btnOk: TextView
    ) : ViewBinding {
        override fun getRoot(): LinearLayout = rootView
    }

    fun interface OnRenamedListener {
        fun onRenamed(song: Song)
    }

    /**
     * Null after onDestroyView, so later calls must go through ?. the way showRenaming does.
     */
    var binding: Binding? = null
    var newName: String = ""
    var isRenaming: Boolean = false
    var listener: OnRenamedListener? = null

    /**
     * Read from the arguments set by newInstance; this is null when the dialog was built another
     * way.
     */
    fun currentSong(): Song? = arguments?.getParcelable(KEY_SONG)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_rename, container, false) as LinearLayout
        binding = Binding(
            root, root.findViewById(R.id.name_edit)!!, root.findViewById(R.id.error_text)!!,
            root.findViewById(R.id.btn_cancel)!!, root.findViewById(R.id.btn_ok)!!
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        // A song with a null path leaves the field empty.
        binding.nameEdit.setText(currentSong()?.path?.let { File(it).nameWithoutExtension })
        binding.btnOk.setOnClickListener(DialogClickListener(this, 1))
        binding.btnCancel.setOnClickListener(MultiClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Disables the buttons while the file is renamed. */
    fun showRenaming() {
        binding?.btnOk?.isEnabled = false
        binding?.btnCancel?.isEnabled = false
        binding?.errorText?.visibility = View.GONE
    }

    /** Renames the song's file to [name] (extension kept) and its MediaStore entry, then closes. */
    fun renameTo(name: String) {
        val song = currentSong() ?: return
        val oldFile = File(song.path)
        // For "song.mp3" this gives ".mp3"; for a file with no extension it gives "", so the typed
        // name is used as it stands.
        val ext = if (oldFile.extension.isNotEmpty()) "." + oldFile.extension else ""
        // The new file stays in the same folder as the old one.
        val newFile = File(oldFile.parentFile, name + ext)
        // If the file rename fails, the MediaStore, the song and the listener are left untouched,
        // but the dialog still resets isRenaming and closes.
        if (oldFile.renameTo(newFile)) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, newFile.absolutePath)
                put(MediaStore.MediaColumns.DISPLAY_NAME, newFile.name)
                put(MediaStore.MediaColumns.TITLE, name)
            }
            try {
                // Finds the MediaStore row by its old absolute path. A failure here is only
                // printed, and the in-memory song is still updated to the new path and title.
                requireContext().contentResolver.update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", arrayOf(oldFile.absolutePath)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            song.path = newFile.absolutePath
            song.title = name
            listener?.onRenamed(song)
        }
        isRenaming = false
        dismiss()
    }

    companion object {
        const val KEY_SONG = "song"

        /**
         * The song travels in the arguments bundle, so it can be read again through currentSong
         * after the fragment is recreated.
         */
        fun newInstance(song: Song): RenameDialog =
            RenameDialog().apply { arguments = bundleOf(KEY_SONG to song) }

        /** A short sideways shake for the error text. */
        fun shakeAnimation(): Animation = TranslateAnimation(0f, 12f, 0f, 0f).apply {
            duration = 400
            interpolator = CycleInterpolator(3f)
        }
    }
}
