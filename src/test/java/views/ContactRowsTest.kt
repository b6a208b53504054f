/*
 * Checks that ContactSectionAdapter and ContactsEmptyAdapter each draw their text into their own
 * row. They are registered through the project's own register extension for StringWrapper and
 * DefaultStringWrapper. The list is measured and laid out by hand so both rows exist before the
 * asserts.
 */
package views

import adapter.register
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ContactSectionAdapter
import app.ui2.ContactsEmptyAdapter
import bravevel.mp3cutter.musiceditor.R
import com.drakeet.multitype.MultiTypeAdapter
import models.DefaultStringWrapper
import models.StringWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactRowsTest {

    @Test
    fun untypedBindersShowTheRowsTheyAreRegisteredFor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MultiTypeAdapter().apply {
                register(StringWrapper::class.java, ContactSectionAdapter())
                register(DefaultStringWrapper::class.java, ContactsEmptyAdapter())
                // Item order fixes child order: child 0 must be the section row and child 1 the
                // empty-contacts row.
                items = listOf(StringWrapper("Contacts"), DefaultStringWrapper("No contacts"))
            }
        }
        activity.setContentView(recyclerView)
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 1080, 1920)

        assertEquals("Contacts", recyclerView.getChildAt(0).findViewById<TextView>(R.id.tv_section)!!.text.toString())
        assertEquals("No contacts", recyclerView.getChildAt(1).findViewById<TextView>(R.id.tv_no_contacts)!!.text.toString())
    }
}
