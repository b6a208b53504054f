/*
 * Builds a song's action sheet with one MoreActionItem per action, and runs the chosen action
 * after closing the sheet. Rename, delete and details open further dialogs for the same song, and
 * share starts a chooser. A finished rename resyncs the media lists and reports the renamed song
 * to onSelectListener. A delete removes the file and resyncs on the IO dispatcher.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.delete.dialog.DeleteSongDialog
import app.progress.RenameDialog
import app.progress.SongDetailFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.config.ShareProvider
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.MoreActionItem
import dev.android.player.framework.data.model.Song
import edit.SongEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder
import ui.DialogHelper
import java.io.File

/**
 * A song's sheet: its more actions (rename, share, delete, details), each through the app's own dialog for
 * one song. A rename reports back the renamed song; a rename or delete syncs the lists.
 */
class SongDialog : DialogFragment() {
    var onSelectListener: SongEditor.Callback? = null
    var song: Song? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val actions = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Each item takes the activity before dismiss, since the action runs after the sheet is
        // gone; with no song set, a tap only closes the sheet.
        fun action(title: Int, run: (FragmentActivity, Song) -> Unit) = actions.addView(MoreActionItem(requireContext()).apply {
            setTitle(title)
            setOnClickListener {
                val activity = requireActivity()
                dismiss()
                song?.let { run(activity, it) }
            }
        })
        // Items appear in this order, top to bottom.
        action(R.string.song_rename, ::rename)
        action(R.string.song_share, ::share)
        action(R.string.song_delete, ::delete)
        action(R.string.song_detail_title, ::details)
        return AlertDialog.Builder(requireContext()).setTitle(song?.title).setView(actions).create()
    }

    private fun rename(activity: FragmentActivity, song: Song) {
        // Read now so the rename result still reaches the caller after this sheet is gone.
        val callback = onSelectListener
        DialogHelper.show(activity, RenameDialog.newInstance(song).apply {
            listener = RenameDialog.OnRenamedListener {
                sync(activity)
                // The lists are synced first, then the caller gets true and the renamed song.
                callback?.onResult(true, it)
            }
        })
    }

    private fun share(activity: FragmentActivity, song: Song) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "audio/*"
            // The file is shared as a provider URI, and the read grant lets the chosen app open
            // it.
            putExtra(Intent.EXTRA_STREAM, ShareProvider.getFileUri(activity, File(song.path)))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, null))
    }

    private fun delete(activity: FragmentActivity, song: Song) {
        DeleteSongDialog.show(activity as AppCompatActivity, arrayListOf(song), object : DeleteSongDialog.DeleteListener {
            override fun onDeleteClick(song: List<Song>) {
                (activity.supportFragmentManager.findFragmentByTag(DeleteSongDialog::class.java.simpleName) as? DeleteSongDialog)?.dismiss()
                // Deletion and sync run off the main thread in the activity's scope, with the
                // application context.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    DeleteHelper.delete(activity.applicationContext, song)
                    AudioSyncUtil.sync(activity.applicationContext)
                }
            }
        })
    }

    private fun details(activity: FragmentActivity, song: Song) {
        DialogHelper.show(activity, SongDetailFragment().apply {
            arguments = Bundle().apply { putParcelable(StringDecoder.decode("", ""), song) }
        })
    }

    private fun sync(activity: FragmentActivity) {
        val context = activity.applicationContext
        activity.lifecycleScope.launch(Dispatchers.IO) { AudioSyncUtil.sync(context) }
    }

    companion object {
        fun show(activity: FragmentActivity, song: Song): SongDialog? {
            // Showing a fragment after state is saved would throw, so the sheet is skipped and
            // null returned.
            if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return null
            return SongDialog().also {
                it.song = song
                it.show(activity.supportFragmentManager, "SongDialog")
            }
        }
    }
}
