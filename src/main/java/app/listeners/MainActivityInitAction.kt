/*
 * Acts as a no-argument callback that logs an info line and then calls setupContent on the held
 * MainActivity.
 */
package app.listeners

import android.util.Log
import bravevel.mp3cutter.musiceditor.activity.MainActivity
import strings.StringDecoder

class MainActivityInitAction(
    private val activity: MainActivity
): Function0<Unit> {
    override fun invoke() {
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        activity.setupContent()
    }
}
