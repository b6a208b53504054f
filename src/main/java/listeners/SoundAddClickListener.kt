package listeners

import android.content.Context
import android.media.AudioManager
import android.view.View

/** Kind 1: raises the music volume, as the merge player's volume button. */
class SoundAddClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val audio = v?.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
    }
}
