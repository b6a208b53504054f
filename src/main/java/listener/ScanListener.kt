/*
 * Receives scan start, completion and stop events, and turns completion paths into SongLookUp
 * lists.
 */
package listener

import android.content.Context
import bravevel.mp3cutter.musiceditor.storage.SongLookUp

interface ScanListener {
    fun onStart() {}

    /** The engine's completion: the scanned and the removed paths. */
    fun onComplete(context: Context, results: List<String>, removed: List<String>) =
        onScanCompleted(context, ArrayList(results.map { SongLookUp(it) }), ArrayList(removed.map { SongLookUp(it) }))

    /**
     * When called through onComplete, scanned paths arrive as diff and removed paths as result.
     */
    fun onScanCompleted(context: Context, diff: ArrayList<out SongLookUp?>, result: ArrayList<out SongLookUp?>)

    fun onScanStopped()
}
