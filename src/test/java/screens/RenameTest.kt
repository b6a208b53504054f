/*
 * Drives RenameDialog on a Robolectric-hosted FragmentActivity. show attaches the dialog and runs
 * its pending work. Each test then either calls renameTo directly or types into the dialog's edit
 * field and taps OK. The first test checks both the file on disk and its media store row. The
 * second checks that a refused name leaves the file alone and shows the error text.
 */
package screens

import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.progress.RenameDialog
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song
import songs.Providers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RenameTest {
    @get:Rule
    val dir = TemporaryFolder()

    private fun show(song: Song): RenameDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = RenameDialog.newInstance(song)
        dialog.show(activity.supportFragmentManager, "rename")
        // This makes the show take effect at once, and idling the main looper runs the work the
        // dialog posts, so the tests can reach its views as soon as this returns.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun renameRenamesTheFileAndItsStoreEntry() {
        val media = Providers.media()
        val file = dir.newFile("old.mp3")
        // Registers the file in the media store so the rename has a row to act on; the query at
        // the end reads that row back.
        Providers.addSong(media, file.path, "old")
        val dialog = show(Song().apply { path = file.path; title = "old" })
        var renamed: Song? = null
        dialog.listener = RenameDialog.OnRenamedListener { renamed = it }

        // Only the base name is given: old.mp3 in the temporary folder is expected to become
        // new.mp3 beside it, and the listener is expected to receive the new absolute path.
        dialog.renameTo("new")

        val newFile = File(dir.root, "new.mp3")
        assertFalse(file.exists())
        assertTrue(newFile.exists())
        assertEquals(newFile.absolutePath, renamed!!.path)
        dialog.requireActivity().contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "_display_name", "title"), null, null, null
        )!!.use {
            assertTrue(it.moveToFirst())
            // The first row's path, display name and title must all follow the rename: the new
            // absolute path, "new.mp3" and "new".
            assertEquals(listOf(newFile.absolutePath, "new.mp3", "new"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
    }

    @Test
    fun nameWithForbiddenCharacterIsRefused() {
        val file = dir.newFile("old.mp3")
        val dialog = show(Song().apply { path = file.path; title = "old" })
        val binding = dialog.binding!!
        // The colon in "a:b" is expected to fail the name check. OK must leave old.mp3 in place,
        // start no rename and show not_valid_name in the error text.
        binding.nameEdit.setText("a:b")

        binding.btnOk.performClick()

        assertTrue(file.exists())
        assertFalse(dialog.isRenaming)
        assertEquals(View.VISIBLE, binding.errorText.visibility)
        assertEquals(dialog.getString(R.string.not_valid_name), binding.errorText.text.toString())
    }
}
