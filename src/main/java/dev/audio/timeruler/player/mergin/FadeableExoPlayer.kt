package dev.audio.timeruler.player.mergin

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.n1_2
import com.google.android.exoplayer2.w0
import com.google.android.exoplayer2.x0_2

import dev.android.player.framework.data.model.Song

import x8.l0_2

import app.ui.util.Analytics

import y8.q_2

/**
 * 带有fade in&fade out 功能的exo player
 */
class FadeableExoPlayer(val exoPlayer: SimpleExoPlayer, val playerIndex: Int) : Player {



    /**
     * 当前加载好即将播放的歌曲
     */
    var currentSong: Song? = null


    private val handler = Handler(Looper.getMainLooper())

    var state = PlayerState.IDLE

    var fadeStartTime: Long = 0L
    var fadeEndTime: Long = 0L
    /**
     * Set by seekToPosition and cleared only on playback end or reset.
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

            override fun E(p0: Boolean) {
            }

            override fun F(p0: Int) {
            }

            override fun J(p0: e2_2) {
            }

            override fun L(p0: Boolean) {
            }

            override fun N(p0: Player.a_2) {
            }

            override fun P(p0: Int, p1: Boolean) {
            }

            override fun Q(p0: Float) {
            }

            override fun V(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        exoPlayer.u()
                    }

                    // The state drops to IDLE on every track end, but the list-wide completion
                    // fires only for the last song.
                    Player.STATE_ENDED -> {
                        seeking = false
                        Log.i("播放顺序", "end playerIndex:$playerIndex indexInList=${currentSong?.indexInList}")
                        state = PlayerState.IDLE
                        // A null currentSong counts as index 0, so with a single-song list
                        // completion is still reported.
                        if ((currentSong?.indexInList ?: 0) == MultiTrackPlayer.songs.size - 1) {
                            MultiTrackPlayer.onComplete()
                        }

                    }
                }
            }

            override fun W(event: m_2) {

            }

            override fun X(reason: Int, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo) {
                Log.i(
                    "播放进度",
                    "onPositionDiscontinuity oldPosition=${oldPosition.h} newPosition=${newPosition.h} reason=${reason}"
                )
            }

            override fun Z(parameters: x0_2) {

            }

            override fun b(p0: q_2) {

            }


            override fun c(p0: Boolean) {
            }


            override fun e() {

            }

            override fun e0(repeatMode: Int) {
            }


            override fun f0() {
            }

            override fun i(error: PlaybackException) {
                // Analytics failures are caught so that onPlayError below is always reached.
                try {
                    // Codes not listed here send no analytics event, but the error is still passed
                    // on.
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


                MultiTrackPlayer.onPlayError()

            }

            override fun j(cues: l8.c_2) {
            }

            override fun j0(shuffleModeEnabled: Int) {
            }

            override fun k0(mediaItem: w0, reason: Int) {
            }


            override fun n0(cues: List<l8.a_2>) {
            }

            override fun o(metadata: Metadata) {
            }

            override fun p0(playWhenReady: Int, reason: Boolean) {
            }

            override fun r0(error: ExoPlaybackException) {
            }

            override fun s() {
            }


            override fun w() {

            }

            override fun x0(width: Int, height: Int) {
            }

            override fun y0(mediaMetadata: n1_2) {
            }



        }

        exoPlayer.v()
        exoPlayer.b.l.a(playerListener)

    }




    /**
     * Sums the lengths of all earlier windows and adds the position inside the current one. With
     * earlier windows of 10000 and 5000 and position 1000 in window 2, this returns 16000.
     */
    fun getTotalPosition(): Long {
        val currentPosition = exoPlayer.getCurrentPosition() // 当前播放的进度（当前窗口的播放进度）
        val timeline = exoPlayer.currentTimeline // 获取时间轴信息（媒体项和窗口）
        val currentWindowIndex = exoPlayer.n() // 获取当前正在播放的窗口索引

        // 如果时间轴为空，直接返回当前播放位置
        if (timeline.q()) {
            // With no windows there is nothing earlier to add, so the in-window position is the
            // total.
            return currentPosition
        }
        var totalPosition: Long = 0L
        // 遍历所有之前的窗口（媒体项），计算每个窗口的时长并加到总时长中

        var window: Timeline.Window
        for (i in 0 until currentWindowIndex) {
            // 获取当前窗口的信息
            window = timeline.getWindow(i, Timeline.Window())

            // 累加窗口时长
            totalPosition += l0_2.P(window.p)
        }

        // 加入当前窗口的播放进度
        totalPosition += currentPosition

        return totalPosition
    }


    fun play() {
        Log.i("播放顺序", "play playIndex=$playerIndex")
        // The state is set here instead of being read back from exoPlayer, so it can differ from
        // the real playback state.
        state = PlayerState.PLAYING
        exoPlayer.B(true) // 直接开始播放，依赖 ExoPlayer 的内部状态处理
    }

    /**
     * 重置播放器
     */
    fun reset() {
        Log.i("FadeableExoPlayer","reset  playerIndex=${playerIndex} indexInList=${currentSong?.indexInList}")
        // currentSong is cleared first, so a STATE_ENDED callback after this no longer sees the
        // old song's index.
        currentSong = null
        state = PlayerState.IDLE
        exoPlayer.E()
        seeking = false
    }

    /**
     * 设置定位进度
     */
    fun seekToPosition(position: Long) {
        Log.i("dev_seek","seekToPosition position=$position  ${exoPlayer.i()}")
        // Stays true until playback ends or reset() runs; nothing here clears it once the seek
        // completes.
        seeking = true
        // An empty or null segment list takes the plain-seek branch, so last() below is only
        // reached with at least one segment.
        val hasTrimSegments = currentSong?.trimSegments?.isNotEmpty() == true

        // Position is measured across the trim segments laid end to end. With segments 0–10000 and
        // 20000–25000 (durations 10000 and 5000), position 12000 goes to segment 1 at offset 2000.
        if (hasTrimSegments) {
            var cumulativeTime = 0L

            for (trimSegment in currentSong!!.trimSegments) {
                val segmentDuration = trimSegment.endTime - trimSegment.startTime

                // 检查当前播放位置是否落在该音段上
                if (position < cumulativeTime + segmentDuration) {
                    // 计算该音段的实际位置
                    val trimmedPosition = position - cumulativeTime

                    // 调用底层播放器的 seek 方法
                    exoPlayer.z(currentSong!!.trimSegments.indexOf(trimSegment), Player.COMMAND_SEEK_TO_MEDIA_ITEM, trimmedPosition)
                    return  // 找到音段后立即返回，避免继续处理
                }

                // 更新累加的时间
                cumulativeTime += segmentDuration
            }

            // 如果遍历完所有 trimSegments 都没有找到匹配的音段，则默认跳到最后一个音段的末尾
            val lastSegmentDuration = currentSong!!.trimSegments.last().let { it.endTime - it.startTime }
            exoPlayer.z(currentSong!!.trimSegments.lastIndex, Player.COMMAND_SEEK_TO_MEDIA_ITEM, lastSegmentDuration)
        } else {
            // 如果没有 trimSegments，则直接定位到当前曲子的指定位置
            exoPlayer.z(exoPlayer.n(), Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, position)
        }
    }





    // 以下是对 ExoPlayer 方法的直接代理

    override fun a(): Boolean {
        return exoPlayer.a()
    }

    override fun b(): Long {
        return exoPlayer.b()
    }

    override fun c(): Boolean {
        return exoPlayer.c()
    }

    override fun d(): Int {
        return exoPlayer.d()
    }

    override fun e(): Boolean {
        return exoPlayer.e()
    }

    override fun f(): Int {
        return exoPlayer.f()
    }

    override fun g(): Long {
        return exoPlayer.g()
    }

    override fun getCurrentPosition(): Long {
        return exoPlayer.getCurrentPosition()
    }

    override fun h(): Boolean {
        return exoPlayer.h()
    }

    override fun i(): Int {
        return exoPlayer.i()
    }

    override fun j(): e2_2 {
        return exoPlayer.j()
    }

    override fun k(): Boolean {
        return exoPlayer.k()
    }

    override fun l(): ExoPlaybackException? {
        exoPlayer.v()
        val playerImpl = exoPlayer.b
        playerImpl.O()
        return playerImpl.W.f
    }

    override fun m(): Int {
        return exoPlayer.m()
    }

    override fun n(): Int {
        return exoPlayer.n()
    }

    override fun o(): Boolean {
        return exoPlayer.o()
    }

    override fun p(): Int {
        return exoPlayer.p()
    }

    override fun getCurrentTimeline(): Timeline {
        return exoPlayer.currentTimeline
    }

    override fun t(): Boolean {
        return exoPlayer.t()
    }

}
