/*
 * Adds PermissionFragment without a view under PermissionHelper's tag and checks which callback
 * each request runs. The refused READ_MEDIA_AUDIO request runs initCallback, the granted one runs
 * startupCallback, in that order.
 */
package home

import android.Manifest
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permission.PermissionFragment
import permission.PermissionHelper

/** The permission sheet MainActivity adds: a granted permission runs the startup action, a refused one the init. */
@RunWith(RobolectricTestRunner::class)
class PermissionFragmentTest {
    @Test
    fun grantedRunsStartupOtherwiseInit() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = PermissionFragment()
        activity.supportFragmentManager.beginTransaction().add(sheet, PermissionHelper.FRAGMENT_TAG).commitNow()
        val calls = ArrayList<String>()
        // The callbacks are set after the commit and before any request, so each request's outcome
        // lands in calls in the order the requests were made.
        sheet.startupCallback = { calls.add("startup") }
        sheet.initCallback = { calls.add("init") }

        // Nothing has granted the permission yet, so this request takes the refused path.
        sheet.requestPermission(Manifest.permission.READ_MEDIA_AUDIO, false)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        sheet.requestPermission(Manifest.permission.READ_MEDIA_AUDIO, true)

        assertEquals(listOf("init", "startup"), calls)
    }
}
