/*
 * Runs one of two deferred actions chosen by type. A type of 0 refreshes an AudioCutFragment, but
 * only while it is still added. Any other value passes the owner to Presenter.present.
 */
package app.ui

import com.applovin.impl.Presenter
import ui.AudioCutFragment

class CallbackRunnable(private val owner: Any, private val type: Int) : Runnable {

    override fun run() {
        // The owner is cast to match the type, so a mismatched pair throws ClassCastException when
        // the runnable runs.
        when (type) {
            0 -> {
                (owner as AudioCutFragment).apply {
                    if (isAdded) {
                        refresh()
                    }
                }
            }

            else -> {
                Presenter.present(owner as Presenter)
            }
        }
    }

}
