/*
 * collect writes one fixed-name file into AudioFileCheck's storage dir, overwriting it each time:
 * a header line of app version, device model and Android release, then this process's recent
 * logcat. It remembers the file so clear can delete it.
 */
package bravevel.mp3cutter.musiceditor.utils

import android.app.Application
import android.content.Context
import android.os.Build
import app.ui.util.AudioFileCheck
import java.io.File

/** Writes the app's log for a feedback mail into the storage dir, and removes it again. */
object FeedbackLogHelper {

    private var logFile: File? = null

    fun collect(context: Context, application: Application) {
        try {
            val dir = AudioFileCheck.getStorageDir(context)
            dir.mkdirs()
            val file = File(dir, "feedback_log.txt")
            val info = application.packageManager.getPackageInfo(application.packageName, 0)
            val log = try {
                // Dumps at most the last 500 lines for this pid and exits; readText blocks until
                // logcat finishes, and any failure leaves the log empty.
                val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "500", "--pid", android.os.Process.myPid().toString()))
                process.inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                ""
            }
            file.writeText("${info.versionName} ${Build.MODEL} ${Build.VERSION.RELEASE}\n$log")
            logFile = file
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clear() {
        logFile?.delete()
        logFile = null
    }
}
