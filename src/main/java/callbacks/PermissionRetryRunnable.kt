package callbacks

import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService

/** Once the storage permission is granted (MainActivity.onResume), runs the song sync again. */
class PermissionRetryRunnable : Runnable {
    override fun run() {
        AudioSyncService.controller.start(AppContextHolder.appContext)
    }
}
