/*
 * Logs one analytics event for each true flag, so three true flags log three events and all false
 * logs nothing.
 */
package bravevel.mp3cutter.musiceditor.view

import strings.StringDecoder
import app.ui.util.Analytics

object FlagsChangedAction : (Boolean, Boolean, Boolean) -> Unit {
    override operator fun invoke(firstFlag: Boolean, secondFlag: Boolean, thirdFlag: Boolean) {
        // Each flag is checked independently, not as alternatives.
        if (firstFlag) {
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (secondFlag) {
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (thirdFlag) {
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }
}
