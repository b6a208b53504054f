/*
 * Queries MediaStore's external audio table for its file path column, adds each non-null path to
 * the engine store's cached set, and returns that same set.
 */
package app.scanner

import android.provider.MediaStore
import request.ScanRequest

/** Reads the audio paths MediaStore already holds into the engine's store. */
internal class LoadCachedCoroutine(
    private val engine: ScannerEngine,
    private val request: ScanRequest
) : suspend () -> Collection<String> {
    @Suppress("DEPRECATION")
    override suspend fun invoke(): Collection<String> {
        engine.context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media.DATA), null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The set keeps each path once, so paths that were already cached are not
                // duplicated.
                cursor.getString(0)?.let { engine.store.cached.add(it) }
            }
        }
        return engine.store.cached
    }
}
