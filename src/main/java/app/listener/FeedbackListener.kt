package app.listener

import app.config.FeedbackConfig
import dev.android.player.app.business.feedback.ReasonType

/** The host of the feedback screen: gives its config and sends what the user wrote. */
interface FeedbackListener {
    fun buildSheetConfig(): FeedbackConfig?

    fun sendFeedback(content: String, photos: ArrayList<String>, reasons: ArrayList<ReasonType>)
}
