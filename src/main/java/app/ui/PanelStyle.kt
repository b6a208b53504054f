package app.ui

import app.ui.util.Analytics
import strings.StringDecoder

/** Run when the selected-songs panel of the search pick screen opens: logs it. */
class PanelStyle : () -> Unit {
    override fun invoke() {
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    companion object {
        @JvmField
        val INSTANCE = PanelStyle()
    }
}
