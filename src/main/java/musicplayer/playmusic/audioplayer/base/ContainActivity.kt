/*
 * Hosts a single fragment whose class name arrives in the EXTRA_FRAGMENT intent extra. After
 * recreation it reuses the fragment that the fragment manager already holds in containView.
 * Activity results and permission results are forwarded to that fragment after the base handling.
 */
package musicplayer.playmusic.audioplayer.base

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import bravevel.mp3cutter.musiceditor.R

import base.BaseActivity

open class ContainActivity : BaseActivity() {

    lateinit var mCurrentFragment: Fragment
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contain_layout)
        try {
            // A missing extra makes !! throw, and the catch turns that into a printed stack trace
            // and finish(). The intent's extras become the fragment's arguments.
            val instantiate = supportFragmentManager.findFragmentById(R.id.containView) ?: Fragment.instantiate(
                this,
                intent.getStringExtra("EXTRA_FRAGMENT")!!,
                intent.extras
            )
            mCurrentFragment = instantiate
            // The add is skipped for a restored fragment, so recreation does not place a second
            // copy in containView.
            if (!instantiate.isAdded) supportFragmentManager.beginTransaction()
                .add(R.id.containView, mCurrentFragment, null)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mCurrentFragment.onActivityResult(requestCode, resultCode, data)
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
