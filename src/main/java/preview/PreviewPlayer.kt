package preview

import player.AppConfig

/** The in-list preview: stopping it stops the shared preview player; [callback] hears about its end. */
object PreviewPlayer {
    var callback: (() -> Unit)? = null

    fun stop() {
        AppConfig.stop()
        callback?.invoke()
    }
}
