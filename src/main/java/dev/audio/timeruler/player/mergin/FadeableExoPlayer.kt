/*
 * Wraps an ExoPlayer as a ForwardingPlayer that also tracks the loaded song, a simple play state
 * and a seeking flag, and reports to MultiTrackPlayer. A listener registered in init handles the
 * end of playback and errors: it resets the flags on STATE_ENDED, and it calls
 * MultiTrackPlayer.onComplete only when the finished song is the last entry of
 * MultiTrackPlayer.songs. Errors are logged to analytics and then passed on. seekToPosition turns
 * a position measured across the song's trim segments into a media item index and offset, treating
 * segment i as media item i, while getTotalPosition sums earlier item durations to go the other
 * way.
 */
package dev.audio.timeruler.player.mergin

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline

import dev.android.player.framework.data.model.Song

import com.google.android.exoplayer2.util.Util

import app.ui.util.Analytics

/**
 * 带有fade in&fade out 功能的exo player
 */
class FadeableExoPlayer(val exoPlayer: ExoPlayer, val playerIndex: Int) : ForwardingPlayer(exoPlayer) {



    /**
     * 当前加载好即将播放的歌曲
     */
    var currentSong: Song? = null


    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set to PLAYING by play, and back to IDLE by reset or when playback ends.
     */
    var state = PlayerState.IDLE

    var fadeStartTime: Long = 0L
    var fadeEndTime: Long = 0L
    /**
     * Set by seekToPosition and cleared by reset or on STATE_ENDED.
     */
    var seeking = false
    var pendingPosition: Long = 0

    enum class PlayerState {
        IDLE,          // 空闲
        PREPARING,     // 准备中
        READY,         // 准备就绪
        PLAYING,        // 播放
        FADING_IN,
        FADING_OUT
    }


    init {

        val playerListener = object : Player.Listener {

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                    }

                    Player.STATE_ENDED -> {
                        seeking = false
                        Log.i("播放顺序", "end playerIndex:$playerIndex indexInList=${currentSong?.indexInList}")
                        state = PlayerState.IDLE
                        // A null currentSong counts as index 0. With 3 songs, indexInList 2
                        // triggers onComplete, and with a single song a null song does too.
                        if ((currentSong?.indexInList ?: 0) == MultiTrackPlayer.songs.size - 1) {
                            MultiTrackPlayer.onComplete()
                        }

                    }
                }
            }

            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                Log.i(
                    "播放进度",
                    "onPositionDiscontinuity oldPosition=${oldPosition.positionMs} newPosition=${newPosition.positionMs} reason=${reason}"
                )
            }

            override fun onPlayerError(error: PlaybackException) {
                // Codes not listed log nothing. Any exception thrown while logging is printed and
                // swallowed, so onPlayError is still reached.
                try {
                    when (error.errorCode) {
                        2005 -> {
                            Analytics.logEvent("PlayFailed", "PlayFailed_Merge_lost")
                        }
                        3001,
                        3003 -> {
                            Analytics.logEvent("PlayFailed", "PlayFailed_Merge_invalid")
                        }
                        4003 -> {
                            Analytics.logEvent("PlayFailed", "PlayFailed_Merge_error")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Runs for every error, whatever its code.
                MultiTrackPlayer.onPlayError()

            }

        }

        exoPlayer.addListener(playerListener)

    }




    /**
     * Position across the whole playlist. For items of 4000 ms and 3000 ms and current index 2 at
     * 500 ms, the result is 4000 + 3000 + 500 = 7500.
     */
    fun getTotalPosition(): Long {
        val currentPosition = exoPlayer.getCurrentPosition() // 当前播放的进度（当前窗口的播放进度）
        val timeline = exoPlayer.currentTimeline // 获取时间轴信息（媒体项和窗口）
        val currentWindowIndex = exoPlayer.currentMediaItemIndex // 获取当前正在播放的窗口索引

        // 如果时间轴为空，直接返回当前播放位置
        if (timeline.isEmpty) {
            // With no timeline there are no earlier items to add.
            return currentPosition
        }
        var totalPosition: Long = 0L
        // 遍历所有之前的窗口（媒体项），计算每个窗口的时长并加到总时长中

        var window: Timeline.Window
        for (i in 0 until currentWindowIndex) {
            // 获取当前窗口的信息
            window = timeline.getWindow(i, Timeline.Window())

            // 累加窗口时长
            totalPosition += Util.usToMs(window.durationUs)
        }

        // 加入当前窗口的播放进度
        totalPosition += currentPosition

        return totalPosition
    }


    /**
     * Sets playWhenReady on the wrapped player instead of forwarding play, so sound starts only
     * once the player is READY.
     */
    override fun play() {
        Log.i("播放顺序", "play playIndex=$playerIndex")
        state = PlayerState.PLAYING
        exoPlayer.playWhenReady = true // 直接开始播放，依赖 ExoPlayer 的内部状态处理
    }

    /**
     * 重置播放器
     */
    fun reset() {
        Log.i("FadeableExoPlayer","reset  playerIndex=${playerIndex} indexInList=${currentSong?.indexInList}")
        currentSong = null
        state = PlayerState.IDLE
        // Stopping sends the player to idle, so STATE_ENDED and onComplete are not reached for the
        // cleared song.
        exoPlayer.stop()
        seeking = false
    }

    /**
     * 设置定位进度
     */
    fun seekToPosition(position: Long) {
        Log.i("dev_seek","seekToPosition position=$position  ${exoPlayer.playbackState}")
        seeking = true
        val hasTrimSegments = currentSong?.trimSegments?.isNotEmpty() == true

        // Example: segments 0–5000 and 10000–13000 give durations 5000 and 3000. Position 6500
        // skips the first segment, then lands in the second (6500 < 8000), so it seeks item 1 at
        // 1500. The offset is relative to the item, not to segment.startTime.
        if (hasTrimSegments) {
            var cumulativeTime = 0L

            for (trimSegment in currentSong!!.trimSegments) {
                val segmentDuration = trimSegment.endTime - trimSegment.startTime

                // 检查当前播放位置是否落在该音段上
                if (position < cumulativeTime + segmentDuration) {
                    // 计算该音段的实际位置
                    val trimmedPosition = position - cumulativeTime

                    // 调用底层播放器的 seek 方法
                    exoPlayer.seekTo(currentSong!!.trimSegments.indexOf(trimSegment), trimmedPosition)
                    // Without this return, the loop's result would be overwritten by the seek to
                    // the end below.
                    return  // 找到音段后立即返回，避免继续处理
                }

                // 更新累加的时间
                cumulativeTime += segmentDuration
            }

            // 如果遍历完所有 trimSegments 都没有找到匹配的音段，则默认跳到最后一个音段的末尾
            val lastSegmentDuration = currentSong!!.trimSegments.last().let { it.endTime - it.startTime }
            // A position at or past the total trimmed length, 8000 in the example, lands at the
            // end of the last item.
            exoPlayer.seekTo(currentSong!!.trimSegments.lastIndex, lastSegmentDuration)
        } else {
            // 如果没有 trimSegments，则直接定位到当前曲子的指定位置
            exoPlayer.seekTo(position)
        }
    }





    // 以下是对 ExoPlayer 方法的直接代理

    override fun getCurrentPosition(): Long {
        // Position within the current item only, unlike getTotalPosition.
        return exoPlayer.getCurrentPosition()
    }

    override fun getPlayerError(): ExoPlaybackException? {
        return exoPlayer.playerError
    }

    override fun getCurrentTimeline(): Timeline {
        return exoPlayer.currentTimeline
    }

}
