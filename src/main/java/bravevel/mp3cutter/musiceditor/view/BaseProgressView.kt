/*
 * Shows a single song's playback as a 0–100 seek bar plus current-time and total-time labels, and
 * subclasses supply the bar and both labels. As a PlayerProgressListener, it skips callbacks whose
 * path differs from the bound song's path. Until setData binds a song, only callbacks with a null
 * path get through. When a drag ends, the chosen percent goes back to the global AppConfig player:
 * the loaded song is seeked, and any other song is opened. The private dragging flag is set on
 * touch start and cleared after the seek handling, so incoming updates cannot move the bar during
 * a drag.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.toast.ToastCompat
import androidx.viewbinding.ViewBinding
import appcontext.AppContextHolder
import dev.android.player.framework.data.model.Song
import java.io.File
import player.AppConfig
import player.PlayerProgressListener
import format.DurationFormatter

abstract class BaseProgressView<T : ViewBinding> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs),
    PlayerProgressListener {
    /**
     * Subclasses must assign this in their own init before any abstract getter runs. The base init
     * never touches it.
     */
    lateinit var mBinding: T
    var song: Song? = null
    private var dragging = false

    protected abstract fun getCurrentTimeTextView(): TextView
    protected abstract fun getDurationTimeTextView(): TextView
    protected abstract fun getProgressBar(): SeekBar

    init {
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Uses the song's own duration when positive. Otherwise it uses the player's media info,
     * converted from microseconds to milliseconds, when positive: 185_000_000 µs becomes 185000
     * ms. Otherwise, or on any exception, it is 0.
     */
    private val duration: Long
        get() {
            try {
                return song?.duration?.takeIf { it > 0 }?.toLong()
                    ?: AppConfig.getMediaInfo().durationUs.div(1000).takeIf { it > 0 } ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }

    fun resetProgress() {
        getProgressBar().progress = 0
        getCurrentTimeTextView().text = DurationFormatter.formatDuration(0)
        getDurationTimeTextView().text = DurationFormatter.formatDuration(0)
    }

    override fun onProgressUpdate(path: String?, elapsedDays: Int, now: Long, duration: Long) {
        try {
            // TextUtils.equals counts two nulls as equal.
            if (!TextUtils.equals(path, song?.path)) {
                return
            }
            var newDuration = duration
            if (newDuration < 0) {
                newDuration = 0L
            }
            // A negative duration is clamped to 0 first, and a 0 duration resets the view and
            // returns before the percent division.
            if (newDuration == 0L) {
                resetProgress()
                return
            }
            val newNow = now.coerceIn(0, newDuration)
            if (!dragging) {
                // For example, now 30000 with duration 120000 gives 25. The clamp keeps rounding
                // inside the bar's 0–100 range.
                val percent = (newNow * 100f / newDuration).toInt().coerceIn(0, 100)
                getProgressBar().progress = percent
                getCurrentTimeTextView().text = DurationFormatter.formatDuration(newNow)
                getDurationTimeTextView().text = DurationFormatter.formatDuration(newDuration)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            resetProgress()
        }
    }

    fun setData(song: Song, from: String) {
        this.song = song
        // The saved position is shown only when this song is the loaded one; any other song starts
        // its label at 0.
        if (AppConfig.currentPath == song.path) {
            getCurrentTimeTextView().text =
                DurationFormatter.formatDuration(AppConfig.getPosition(song.path))
        } else {
            getCurrentTimeTextView().text = DurationFormatter.formatDuration(0L)
        }
        getDurationTimeTextView().text = DurationFormatter.formatDuration(duration)
        // The bar uses the saved position against the song's own duration, while the duration
        // label uses the derived duration property.
        getProgressBar().progress =
            (AppConfig.getPosition(song.path) / song.duration.toFloat() * 100).toInt()

    }

    fun setupSeekBar(seekBar: SeekBar){

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates from onProgressUpdate set progress in code and arrive here with fromUser
                // false, so only drags and taps rewrite the label.
                if (!fromUser) {
                    return
                }
                try {
                    val totalDuration = duration
                    if (totalDuration <= 0) {
                        getCurrentTimeTextView().text = DurationFormatter.formatDuration(0)
                        return
                    }

                    val percent = progress.coerceIn(0, 100)
                    // For example, a duration of 200000 ms at percent 40 gives 80000 ms.
                    val position = (totalDuration * percent / 100f).toLong()
                        .coerceIn(0, totalDuration)

                    getCurrentTimeTextView().text = DurationFormatter.formatDuration(position)
                } catch (e: Exception) {
                    e.printStackTrace()
                    getCurrentTimeTextView().text = DurationFormatter.formatDuration(0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val playing = AppConfig.isPlaying()
                // Seeks in place when this song is loaded or no song is bound. The play state is
                // read before the seek and restored, pausing again if playback was stopped.
                if (AppConfig.currentPath == song?.path || song?.path == null) {
                    // Long arithmetic: duration × progress is divided by 100 with integer
                    // truncation.
                    AppConfig.seekTo(duration * (seekBar?.progress ?: 0) / 100, playing)
                    if (!playing) {
                        AppConfig.pause()
                    }
                    showTimeAtPercent(seekBar?.progress ?: 0)
                } else {
                    // This song is not the loaded one: open it at the chosen position
                    val path = song!!.path
                    // The seek target is stored in AppConfig.positions under the path before play
                    // is called with the earlier playing state.
                    val seek = (duration * (seekBar?.progress ?: 0) / 100)
                    val file = File(path)
                    // When the file is gone, only a toast is shown, and neither the player nor the
                    // stored positions change.
                    if (!file.exists()) {
                        val appContext = AppContextHolder.context
                        ToastCompat.c(appContext, false, appContext.getText(2131951760)).d()
                    } else {
                        Log.i("Player_editor", "path=$path")
                        if (path != AppConfig.currentPath) {
                            AppConfig.pause()
                        }
                        AppConfig.positions[path] = seek
                        AppConfig.play(path, playing)
                    }
                }
                // Cleared only after the seek is handled, so progress callbacks resume against the
                // new position.
                dragging = false
            }
        })
    }

    private fun showTimeAtPercent(percent: Int) {
        // Same truncating Long math as the seek in onStopTrackingTouch, so the label matches the
        // position sent to the player.
        val time = duration * percent / 100
        getCurrentTimeTextView().text = DurationFormatter.formatDuration(time)
    }
}
