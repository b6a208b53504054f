package feedbacksupport

import app.ui.util.AudioFileCheck
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R

/** Where feedback mail goes, and the size format of its device info. */
object FeedbackSupport {
    val address: String
        get() = AppContextHolder.context.getString(R.string.feedback_address)

    fun formatSize(bytes: Long): String = AudioFileCheck.formatSize(bytes)
}
