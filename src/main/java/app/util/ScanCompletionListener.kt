package app.util

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

/** Logs that the media scanner has taken a file in. */
class ScanCompletionListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String, uri: Uri?) {
        Log.d("FileUtils", "Scanned $path -> $uri")
    }
}
