/*
 * Immutable record of a name, audio info, contact id and avatar that extends IndexModel; section
 * returns the decoded indexer result or a decoded fallback when it is null.
 */
package bravevel.mp3cutter.musiceditor.model

import dev.android.player.framework.data.model.IndexModel
import strings.StringDecoder

data class ContactAudioData(
    val name: String,
    val audioInfo: String,
    val contactId: String = "",
    val isUsingDefault: Boolean = false,
    val avatarUri: String? = null
): IndexModel() {
    val section: String get() {
        return getIndexer(StringDecoder.decode("","")) ?:
            StringDecoder.decode("","")
    }
}
