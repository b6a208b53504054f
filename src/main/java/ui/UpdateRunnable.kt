package ui

/** A result handed to the cut screen (callback.ResultCallback), applied once its content is laid out: a positive
 *  result redraws the editor's state. */
class UpdateRunnable(private val fragment: AudioCutFragment, private val result: Boolean) : Runnable {
    override fun run() {
        if (fragment.isAdded && result) fragment.refresh()
    }
}
