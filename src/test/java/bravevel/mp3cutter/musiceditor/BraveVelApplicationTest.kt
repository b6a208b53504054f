/*
 * Checks that Robolectric starts BraveVelApplication as the test application, that it stores
 * itself in AppContextHolder.application, and that its app_name string reads as expected.
 */
package bravevel.mp3cutter.musiceditor

import org.robolectric.RuntimeEnvironment
import appcontext.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BraveVelApplicationTest {
    @Test
    fun startsTheApplicationWithItsResourcesAndWiring() {
        // The cast fails if the application Robolectric created is not a BraveVelApplication.
        val app = RuntimeEnvironment.getApplication() as BraveVelApplication
        assertSame(app, AppContextHolder.application)
        assertEquals("MP3 Cutter", app.getString(R.string.app_name))
    }
}
