package dialog

import android.app.AlertDialog
import android.content.Context
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song

/** Tells which picked songs no longer exist; confirming takes them out of the list (all of them: [allMissing]). */
object MissingFilesDialog {
    fun show(context: Context, songs: List<Song>, allMissing: Boolean, onConfirm: () -> Unit, onCancel: () -> Unit): AlertDialog {
        val names = songs.joinToString("\n") { it.title ?: it.path }
        return AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.merge_missing_files, names))
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .show()
    }
}
