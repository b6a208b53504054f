/*
 * Runs MainActivity's startup sequence as a callback. It reads a boolean launch extra into
 * firstResume, may schedule ProgressManager work, builds the content and starts the
 * AudioSyncService controller. When the flag is false, it also starts the all-folders scan
 * service.
 */
package app.listeners

import android.content.Intent
import android.os.Bundle
import android.util.Log
import bravevel.mp3cutter.musiceditor.activity.MainActivity
import bravevel.mp3cutter.musiceditor.storage.AudioAllFoldersSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import app.progress.ProgressManager
import strings.StringDecoder

class MainActivityStartupAction(
    private val activity: MainActivity,
    savedInstanceState: Bundle?
): Function0<Unit> {
    override fun invoke() {
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

        activity.firstResume = activity.intent.getBooleanExtra(StringDecoder.decode("", ""), false)
        // schedule(8) runs when the flag is false; when the flag is true, it runs only if
        // settings.isEnabled(4) holds.
        if (!activity.firstResume) ProgressManager.schedule(8)
        else {
            if (ProgressManager.settings.isEnabled(4)) {
                ProgressManager.schedule(8)
            }
        }

        activity.setupContent()
        AudioSyncService.controller.start(activity)

        // The flag is read from the intent again after setupContent and overwrites firstResume.
        activity.firstResume = activity.intent.getBooleanExtra(StringDecoder.decode("", ""), false)
        if (!activity.firstResume) {
            // Start the scan of all audio folders
            try {
                // Any exception from starting the scan service is printed and swallowed, so the
                // rest of startup is not interrupted.
                val intent = Intent(activity, AudioAllFoldersSyncService::class.java)
                intent.action = StringDecoder.decode("", "")
                activity.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
