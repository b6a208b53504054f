/*
 * Shows the export progress dialog in a resumed activity, runs the main looper's clock on so the
 * title animation runs, then clicks cancel and checks the listener call and that the dialog is
 * gone.
 */
package editor

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.progress.ProgressDialogFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The export progress dialog keeps its title animation running while it is shown, and its cancel button reaches
 *  the listener. */
@RunWith(RobolectricTestRunner::class)
class ProgressDialogTest {
    @Test
    fun titleAnimatesWhileShownAndCancelReachesTheListener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var cancelled = false
        val dialog = ProgressDialogFragment()
        dialog.cancelListener = object : ProgressDialogFragment.CancelListener {
            override fun cancel() {
                cancelled = true
            }
        }
        dialog.show(activity.supportFragmentManager, "progress")
        // Moves the looper's clock 2 s ahead so the title animation's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(dialog.textShowing)

        // The binding is non-null while the dialog is shown.
        dialog.binding!!.btnCancel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        // Cancel both calls the listener and removes the dialog.
        assertFalse(dialog.isAdded)
    }
}
