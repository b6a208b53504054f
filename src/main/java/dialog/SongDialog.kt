package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import dev.android.player.framework.data.model.Song
import edit.SongEditor

/** A song's sheet: shows the song and reports back when it closes. */
class SongDialog : DialogFragment() {
    var onSelectListener: SongEditor.Callback? = null
    var song: Song? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(song?.title)
            .setMessage(song?.path)
            .setPositiveButton(android.R.string.ok) { _, _ -> song?.let { onSelectListener?.onResult(false, it) } }
            .create()

    companion object {
        fun show(activity: FragmentActivity, song: Song): SongDialog? {
            if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return null
            return SongDialog().also {
                it.song = song
                it.show(activity.supportFragmentManager, "SongDialog")
            }
        }
    }
}
