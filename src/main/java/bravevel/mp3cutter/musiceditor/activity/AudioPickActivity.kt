package bravevel.mp3cutter.musiceditor.activity

import android.app.Activity
import android.content.Intent
import base.BaseActivity
import dev.android.player.framework.data.model.Song
import strings.StringDecoder
import java.util.ArrayList

/**
 * The song pick screen (AudioPickFragment2): hands the picked songs back to the screen that opened it.
 */
class AudioPickActivity : BaseActivity() {

    fun finishWithSongs(songs: ArrayList<Song>) {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(StringDecoder.decode("", ""), songs))
        finish()
    }
}
