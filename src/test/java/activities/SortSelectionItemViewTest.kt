/*
 * Checks SortSelectionItemView's tap handling and title colour. A click selects the item and calls
 * selectedListener once. The title is colorAccent while selected and white when not.
 */
package activities

import android.widget.TextView
import androidx.core.content.ContextCompat
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.sort.SortSelectionItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SortSelectionItemViewTest {
    @Test
    fun tappingAnOptionSelectsItAndTellsTheListener() {
        val context = RuntimeEnvironment.getApplication()
        // The theme is set before the view is built, so attributes the view resolves from the
        // theme are available.
        context.setTheme(R.style.AppTheme)
        val item = SortSelectionItemView(context)
        var told = 0
        item.selectedListener = { told++ }
        item.setTitle("Date")
        item.performClick()
        assertTrue(item.isSelected)
        assertEquals(1, told)
        val name = item.findViewById<TextView>(R.id.item_name)!!
        assertEquals("Date", name.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.colorAccent), name.currentTextColor)
        // Clearing isSelected from code restores white but is not a tap, so told stays 1.
        item.isSelected = false
        assertEquals(ContextCompat.getColor(context, R.color.white), name.currentTextColor)
        assertEquals(1, told)
    }
}
