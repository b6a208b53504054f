package ui

import android.content.Context
import android.media.AudioManager
import android.view.View

/** Lowers the music volume, as the merge player's volume button. */
class SoundLessClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val audio = v?.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
    }
}
