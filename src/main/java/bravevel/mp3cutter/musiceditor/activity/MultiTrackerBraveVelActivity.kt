/*
 * Opens the multi-track editor with a song list and its source flow as extras. createFragment
 * passes all the extras on to AudioTracksFragment, which reads the songs under its own KEY_SONGS.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.ui.AudioTracksFragment
import base.BaseActivity
import dev.android.player.framework.data.model.Song
import strings.StringDecoder
import java.util.ArrayList

/**
 * The multi-track editor screen: hosts [AudioTracksFragment] with the songs it is started with.
 */
class MultiTrackerBraveVelActivity : BaseActivity() {

    companion object launcher {
        fun launch(context: Context, songs: ArrayList<Song>, from: String) {
            val intent = Intent(context, MultiTrackerBraveVelActivity::class.java)
            intent.putParcelableArrayListExtra(AudioTracksFragment.KEY_SONGS, songs)
            // The key for the source flow is decoded at run time.
            intent.putExtra(StringDecoder.decode("", ""), from)
            context.startActivity(intent)
        }
    }

    override fun createFragment(): Fragment = AudioTracksFragment().apply { arguments = intent.extras }
}
