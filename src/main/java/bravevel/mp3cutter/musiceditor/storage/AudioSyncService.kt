/*
 * Service that runs AudioSyncUtil.sync for each start intent, guarded by an atomic flag, then
 * broadcasts ACTION_SYNC_DONE and stops itself. ServiceController starts the service and reports
 * whether ActivityManager lists it among the running services.
 */
package bravevel.mp3cutter.musiceditor.storage

import android.app.ActivityManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import appcontext.AppContextHolder
import strings.StringDecoder
import java.util.concurrent.atomic.AtomicBoolean

class AudioSyncService : IntentService(StringDecoder.decode("","")) {

    companion object {
    val TAG = StringDecoder.decode("","")

        val ACTION_START_SYNC =
            StringDecoder.decode("", "")

        val controller = ServiceController()

        val ACTION_SYNC_DONE = AppContextHolder.appContext.packageName +
                StringDecoder.decode("","")
    }

    class ServiceController {
        val isServiceRunning: Boolean
            get() {
                val manager =
                    AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false

                // Compares the class name against every running service the manager returns; if
                // the ActivityManager is unavailable, the result is false.
                return manager.getRunningServices(Integer.MAX_VALUE).any {
                    AudioSyncService::class.java.name == it.service.className
                }
            }

        fun start(context: Context) {
            try {
                Intent(context, AudioSyncService::class.java)
                    .apply {
                        action =
                            StringDecoder.decode("", "")
                    }
                    .also {
                        context.startService(it)
                    }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Held per service instance, so it only rejects overlapping intents within that instance.
     */
    private val running = AtomicBoolean(false)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onHandleIntent(intent: Intent?) {


        // An intent with a different action, or one that arrives while a sync is in progress,
        // returns without syncing or broadcasting.
        if (intent?.action != ACTION_START_SYNC
            || !running.compareAndSet(false, true)
        ) return


        Log.d(TAG, StringDecoder.decode("", "") + System.currentTimeMillis())

        AudioSyncUtil.sync(this)

        // Cleared before the broadcast, so a start intent sent in response to the broadcast is
        // accepted.
        running.set(false)

        sendBroadcast(Intent(ACTION_SYNC_DONE))

        stopSelf()

        Log.d(TAG, StringDecoder.decode("", "") + System.currentTimeMillis())
    }
}
