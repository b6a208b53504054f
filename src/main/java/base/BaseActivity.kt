/*
 * Shows the fragment from createFragment after the subclass's onCreate has run, reusing one the
 * fragment manager already holds in the container, and records it in fragment. Regaining window
 * focus runs hideSystemBars again.
 */
package base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import bravevel.mp3cutter.musiceditor.R

/**
 * Hosts [createFragment] once the subclass's onCreate is done: in R.id.containView when the
 * subclass set a content view holding one, else in R.id.id_frag of the base layout.
 */
open class BaseActivity : AppCompatActivity() {

    var fragment: Fragment? = null

    val currentFragment: Fragment?
        get() = fragment

    open fun createFragment(): Fragment? = null

    open fun getFragmentName(): String = javaClass.simpleName

    open fun getFragmentTag(): String = getFragmentName()

    /** false for screens that are themselves the launch ad. */
    open fun hasAdOnLaunch(): Boolean = true

    open fun hideSystemBars() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isFinishing) return
        // An empty content root means the subclass set no layout. The base layout is set only once
        // a fragment exists, so a null createFragment leaves the screen empty.
        if (findViewById<ViewGroup>(android.R.id.content)?.childCount == 0) {
            val created = createFragment() ?: return
            setContentView(R.layout.activity_base)
            hostFragment(created)
        } else if (findViewById<ViewGroup>(R.id.containView) != null) {
            // This is reached only when the subclass's own layout holds containView; a subclass
            // layout without it gets no fragment.
            hostFragment(createFragment() ?: return)
        }
    }

    private fun hostFragment(created: Fragment) {
        // After recreation the manager has already put the old fragment back here, so adding
        // created as well would stack two.
        val restored = supportFragmentManager.findFragmentById(containerId())
        if (restored != null) {
            fragment = restored
            return
        }
        fragment = created
        showFragment(created)
    }

    private fun containerId(): Int =
        if (findViewById<ViewGroup>(R.id.containView) != null) R.id.containView else R.id.id_frag

    open fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .add(containerId(), fragment, getFragmentTag())
            .commit()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemBars()
    }
}
