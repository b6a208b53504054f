package bravevel.mp3cutter.musiceditor.activity

import android.app.Activity

/** The ringtone selection screen. (Written by helper B with only the result key; the activities' owner completes it.) */
class RingtoneSelectionActivity : Activity() {
    companion object {
        const val RESULT_PATH = "result_path"
    }
}
