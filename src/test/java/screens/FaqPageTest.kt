/*
 * Checks the FAQ page fragment RingtoneOutputsViewModel, whose view is a ScrollView around a
 * column of FAQFoldView cards. Opening one card's header unfolds its answer and folds any other
 * open card. The last card in the second item's tab has a FaqAnswerSort answer, and a failed
 * animation load in it shows the retry group.
 */
package screens

import android.view.View
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ScrollView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.ui.RingtoneOutputsViewModel
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.FAQFoldView
import bravevel.mp3cutter.musiceditor.view.FaqAnswerSort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaqPageTest {
    @Test
    fun aQuestionUnfoldsItsAnswerAndFoldsTheOthers() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The page reads its title under a hidden key, which the decoder stand-in hands back as "".
        val page = RingtoneOutputsViewModel().apply { arguments = bundleOf("" to R.string.faq_item_1_title) }
        // commitNow builds the page's view at once, so its column of cards can be read straight
        // away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val column = (page.view as ScrollView).getChildAt(0) as ViewGroup
        val first = column.getChildAt(0) as FAQFoldView
        val second = column.getChildAt(1) as FAQFoldView
        val answer = first.findViewById<View>(R.id.faq_content)!!
        // Answers start folded, with GONE visibility.
        assertEquals(View.GONE, answer.visibility)

        first.findViewById<View>(R.id.faq_header)!!.performClick()
        assertFalse(first.folded)
        assertEquals(View.VISIBLE, answer.visibility)

        // Opening the second card must fold the first one again, so at most one answer is open.
        second.findViewById<View>(R.id.faq_header)!!.performClick()
        assertTrue(first.folded)
        assertEquals(View.GONE, answer.visibility)
        assertFalse(second.folded)
    }

    /**
     * Hosts the page for the second FAQ item's title and returns its column of cards.
     */
    private fun mergeTab(): ViewGroup {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = RingtoneOutputsViewModel().apply { arguments = bundleOf("" to R.string.faq_item_2_title) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return (page.view as ScrollView).getChildAt(0) as ViewGroup
    }

    @Test
    fun aCardQuestionUnfoldsItsAnswerCard() {
        val column = mergeTab()
        val sort = column.getChildAt(column.childCount - 1) as FAQFoldView
        sort.findViewById<View>(R.id.faq_header)!!.performClick()
        assertEquals(View.VISIBLE, sort.findViewById<View>(R.id.faq_content)!!.visibility)
        // The last card's answer must be a FaqAnswerSort, whose first step text comes from
        // faq_answer_2_2_text_1.
        assertTrue(sort.answer is FaqAnswerSort)
        assertEquals(sort.context.getString(R.string.faq_answer_2_2_text_1), sort.findViewById<TextView>(R.id.step_one_text)!!.text.toString())
    }

    @Test
    fun anAnimationThatFailsToLoadShowsTheRetry() {
        // The test waits up to 60 seconds of real time, sleeping and idling the main looper each
        // round, so the failure from the background animation load can reach the view.
        val sort = mergeTab().let { it.getChildAt(it.childCount - 1) as FAQFoldView }.answer!!
        val failed = sort.findViewById<View>(R.id.group_loading_failed)!!
        val deadline = System.currentTimeMillis() + 60000
        while (failed.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // After the failure the retry group must be visible and the loading animation hidden.
        assertEquals(View.VISIBLE, failed.visibility)
        assertEquals(View.GONE, sort.findViewById<View>(R.id.lav_loading)!!.visibility)
    }
}
