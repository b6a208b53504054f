package activities

import dev.android.player.app.business.feedback.ReasonType
import org.junit.Assert.assertEquals
import org.junit.Test

class ReasonTypeTest {
    /** Equality ignores the selection, so a restored, re-ticked reason must land in the same hash slot. */
    @Test
    fun equalReasonsHashAlike() {
        val chosen = hashSetOf(ReasonType("too slow", true))
        assertEquals(true, chosen.contains(ReasonType("too slow", false)))
        chosen.add(ReasonType("too slow", false))
        assertEquals(1, chosen.size)
    }
}
