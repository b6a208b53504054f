/*
 * Turns FFmpegExecutor messages on the main looper into AudioMergeViewModel calls. The start
 * message sets syncing and hands the stored context back to startSaveCoroutine. The progress
 * message forwards a percentage. The finish message clears syncing and then resets after a cancel,
 * or resets and then completes or fails. The context is held weakly and comes from
 * startSaveCoroutine.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.lifecycle.viewModelScope

import appcontext.AppContextHolder as AppContext
import base.BaseViewModel.StateEvent

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import state.MergeUiState
import strings.StringDecoder.decode
import app.ui.util.AnalyticsTracker as MergeLog

class MergeHandler(private val model: AudioMergeViewModel, looper: Looper) : Handler(looper) {
    /**
     * Held weakly so the screen's context can be freed; when it is gone, the finish message only
     * clears syncing and logs.
     */
    var contextRef: WeakReference<Context>? = null
    /**
     * Read by stopFFmpeg to decide whether ffmpeg is still running.
     */
    var syncing: Boolean = false

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val what = msg.what
        when (what) {
            // Merge progress in arg1
            1002 -> {
                val progress = msg.arg1
                Log.i(decode("", ""), decode("", "") + progress)
                MergeLog.getInstance(AppContext.application).log(decode("", "") + progress)
                model.sendEvent(StateEvent(MergeUiState(mergeProgress = progress), 11))
            }
            // Merge finished: obj 0 means success, any other value is an error code
            1112 -> {
                val app = AppContext.application
                MergeLog.getInstance(app).log(decode("", ""))
                Log.i(decode("", ""), decode("", ""))
                syncing = false
                if (model.isCancelled) {
                    model.resetMerge()
                    model.isCancelled = false
                    MergeLog.getInstance(app).log(decode("", ""))
                    return
                }
                val ctx = contextRef?.get()
                if (ctx != null) {
                    model.resetMerge()
                    // obj is compared with 0 by equals, so a boxed Int 0 counts as success. A
                    // non-Int obj is reported as code -1.
                    if (msg.obj == 0) {
                        MergeLog.getInstance(app).log(decode("", ""))
                        model.viewModelScope.launch(Dispatchers.IO) {
                            model.onMergeCompleted(ctx)
                        }
                    } else {
                        val status = msg.obj as? Int
                        model.handleMergeError(status ?: -1, ctx)
                    }
                }
            }
            // Merge started
            9012 -> {
                MergeLog.getInstance(AppContext.application).log(decode("", ""))
                Log.i(decode("", ""), decode("", ""))
                syncing = true
                val ctx = contextRef?.get()
                if (ctx != null) {
                    model.startSaveCoroutine(ctx)
                }
            }
        }
    }
}
