package bravevel.mp3cutter.musiceditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.ui.AudioPickFragment2
import base.BaseActivity
import dev.android.player.framework.data.model.Song
import strings.StringDecoder
import java.util.ArrayList

/**
 * The song pick screen (AudioPickFragment2): hands the picked songs back to the screen that opened it.
 */
class AudioPickActivity : BaseActivity() {

    override fun createFragment(): Fragment = AudioPickFragment2().apply { arguments = intent.extras }

    /** The number of picked songs, shown under the screen's title. */
    fun updateCount(count: Int) {
        supportActionBar?.subtitle = count.toString()
    }

    fun finishWithSongs(songs: ArrayList<Song>) {
        setResult(Activity.RESULT_OK, result(songs))
        finish()
    }

    companion object {
        /** The picked songs; one picked song also as itself (the merge screen's add button takes one). */
        fun result(songs: ArrayList<Song>): Intent {
            val data = Intent().putParcelableArrayListExtra(StringDecoder.decode("", ""), songs)
            if (songs.size == 1) data.putExtra(StringDecoder.decode("", ""), songs[0] as Parcelable)
            return data
        }
    }
}
