package androidx.core.widget

import app.scan.WaveDataLoader

/** Shrunk name of the app's runnables posted with a kind: 1 stops [target], the editor's wave loader. */
class d(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) (target as WaveDataLoader).stop()
    }
}
