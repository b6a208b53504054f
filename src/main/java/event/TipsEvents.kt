package event

import app.ui.util.Analytics

/** The first-run tips' events, logged to analytics. */
object TipsEvents {
    fun onTipsClosed() = Analytics.logEvent("cut_tips", "closed")
}
