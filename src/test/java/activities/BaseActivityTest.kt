/*
 * Robolectric tests of where BaseActivity puts the fragment that createFragment returns. Two
 * nested subclasses cover the two layouts. One sets no content and relies on the base layout's
 * id_frag container. The other sets contain_layout after super.onCreate, so the fragment must land
 * in containView. Further cases recreate a BaseActivity, and a ContainActivity started with a
 * fragment class name, and expect exactly one fragment afterwards.
 */
package activities

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import base.BaseActivity
import bravevel.mp3cutter.musiceditor.R
import musicplayer.playmusic.audioplayer.base.ContainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * Each test instance registers the blank composition from AdSlotTest under the Lottie cache
     * key asset_ before any activity is built. Views that load that key then find a composition.
     */
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }

    /**
     * An empty fragment class, so assertions can tell the created fragment apart by its type.
     */
    class Page : Fragment()

    /** Sets no content, like SplashActivity and AudioCutActivity. */
    class NoContent : BaseActivity() {
        override fun createFragment(): Fragment = Page()
    }

    /** Sets its own content with a containView after super.onCreate, like AudioMergeActivity. */
    class OwnContent : BaseActivity() {
        /**
         * Content is set only after BaseActivity.onCreate has returned.
         * fragmentGoesIntoTheSubclassContainView expects the fragment in this later layout's
         * containView, and no second copy elsewhere.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.contain_layout)
        }

        override fun createFragment(): Fragment = Page()
    }

    @Test
    fun baseLayoutHostsTheCreatedFragment() {
        // setup() drives create, start, postCreate, resume and visible, so fragment transactions
        // committed in those steps have run before the lookups.
        val activity = Robolectric.buildActivity(NoContent::class.java).setup().get()
        val hosted = activity.supportFragmentManager.findFragmentById(R.id.id_frag)
        assertTrue(hosted is Page)
        // The same instance must be reachable three ways: by container id, through
        // currentFragment, and by the tag that getFragmentTag returns.
        assertSame(hosted, activity.currentFragment)
        assertSame(hosted, activity.supportFragmentManager.findFragmentByTag(activity.getFragmentTag()))
    }

    @Test
    fun fragmentGoesIntoTheSubclassContainView() {
        val activity = Robolectric.buildActivity(OwnContent::class.java).setup().get()
        val hosted = activity.supportFragmentManager.findFragmentById(R.id.containView)
        assertTrue(hosted is Page)
        assertSame(hosted, activity.fragment)
        // A second fragment added to the base container as well would make this count 2.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun recreatedActivityKeepsOneFragment() {
        val controller = Robolectric.buildActivity(NoContent::class.java).setup()
        // recreate() destroys the activity and rebuilds it from saved state, and the fragment
        // manager restores the old fragment. If onCreate then added another one unconditionally,
        // the count below would be 2.
        controller.recreate()
        val activity = controller.get()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        // After the rebuild, currentFragment must be the very object held in id_frag.
        assertSame(activity.supportFragmentManager.findFragmentById(R.id.id_frag), activity.currentFragment)
    }

    @Test
    fun containActivityHostsTheNamedFragmentOnceOverARecreation() {
        // ContainActivity reads the fragment's class name as a string extra under EXTRA_FRAGMENT.
        val intent = Intent().putExtra("EXTRA_FRAGMENT", Page::class.java.name)
        val controller = Robolectric.buildActivity(ContainActivity::class.java, intent).setup()
        controller.recreate()
        val activity = controller.get()
        val hosted = activity.supportFragmentManager.findFragmentById(R.id.containView)
        assertTrue(hosted is Page)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        // After recreation, mCurrentFragment must point at the instance in containView.
        assertSame(hosted, activity.mCurrentFragment)
    }
}
