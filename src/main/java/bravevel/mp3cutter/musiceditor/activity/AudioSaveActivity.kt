/*
 * Starts the save screen with the saved song and the name of its source flow as extras. It
 * overrides no createFragment, so BaseActivity hosts nothing in it.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import dev.android.player.framework.data.model.Song
import strings.StringDecoder

/** The screen a saved output opens in (merge: MergeSongLoadCoroutine). */
class AudioSaveActivity : BaseActivity() {

    companion object {
        fun start(context: Context, song: Song, from: String) {
            val saveActivity = Intent(context, AudioSaveActivity::class.java)
            val extras = Bundle()
            // The extra keys are decoded at run time.
            extras.putParcelable(StringDecoder.decode("", ""), song)
            extras.putString(StringDecoder.decode("", ""), from)
            saveActivity.putExtras(extras)
            context.startActivity(saveActivity)
        }
    }
}
