/*
 * Plays an ordered list of songs as one continuous timeline, where the tail of a song can overlap
 * the head of the next, using a pool of three ExoPlayer wrappers. buildTimeline gives every song
 * its start offset on the timeline, computes the total length and loads the first song. play
 * starts a main-looper polling loop that, every 10 ms, advances totalPosition by elapsed
 * wall-clock time, starts ready players whose song is due, loads the next song into the next pool
 * slot and sets fade-in and fade-out volumes. seekTo stops the loop, reassigns songs to pool slots
 * around the target and resumes if it was playing. State lives in the object's mutable fields and
 * in fields written onto the shared Song instances; the handler changes them on the main looper,
 * and nothing here synchronizes access.
 */
package dev.audio.timeruler.player.mergin

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import app.ui.util.Analytics

import appcontext.AppContextHolder

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import comparator.PlayerComparator

import dev.android.player.framework.data.model.Song

import java.io.File

import listener.PlayStateListener
import listener.ProgressListener

import androidx.core.math.MathUtils

object MultiTrackPlayer {
    init {
        // Runs first in the object's initialization, before the player pool below is built.
        System.loadLibrary("media-handle")
    }

    /**
     * Message id of the polling tick; handleMessage ignores any other id.
     */
    private const val POLLING_ID = 1001

    /**
     * Milliseconds between ticks; position is advanced by measured wall-clock time, so a late tick
     * does not make the timeline drift.
     */
    private const val POLLING_DELAY = 10L

    /**
     * One span of the timeline built by buildTimeline: start and end are offsets on the whole
     * timeline, and track 1 carries a song only in a span that isOverlap marks as shared by two
     * songs.
     */
    data class WindowInfo(
        val isOverlap: Boolean,
        val windowIndex: Int,
        val windowDuration: Long,
        val startTimeRelativeTotal: Long,
        val endTimeRelativeTotal: Long,
        val tracks: List<TrackInfo>
    )

    /**
     * A song's part inside a WindowInfo, with start and end as millisecond offsets inside that
     * song; every field is null for the empty second track.
     */
    data class TrackInfo(
        val trackIndex: Int? = null,
        val song: Song? = null,
        val startTimeRelativeSong: Long? = null,
        val endTimeRelativeSong: Long? = null
    )

    /**
     * Pool of three players, filled in init and used round-robin by preparePlayer through
     * playerIndex.
     */
    val players = ArrayList<FadeableExoPlayer>()

    /**
     * Songs in timeline order, added only by buildTimeline after their playTimeInTotal and
     * indexInList are set.
     */
    val songs = ArrayList<Song>()

    /**
     * Timeline length in ms (song durations minus overlaps); 0 until a timeline is built.
     */
    private var totalDuration = 0L

    /**
     * Position on the whole timeline in ms; set by seekTo and reset, advanced by the polling tick.
     */
    var totalPosition = 0L
    /**
     * Wall-clock time of the previous tick, so each tick adds only the time passed since then.
     */
    private var lastPollTime = 0L

    /**
     * End of the last song on the timeline; positions at or past it map to the last song index.
     */
    private var lastSongEnd = 0L
    /**
     * Latest seek target, handed to Song.isNeedPlay when deciding whether a ready player should
     * start.
     */
    private var lastSeekPosition = 0L
    /**
     * Index in songs of the next song preparePlayer loads; once it reaches songs.size,
     * preparePlayer loads nothing.
     */
    private var sourceIndex = 0
    var isPlaying = false

    /**
     * While true, setCursorPosition reports cursor progress and songAtCursor follows the cursor
     * instead of totalPosition.
     */
    var seeking = false
    private var cursorPosition = 0L

    var progressListener: ProgressListener? = null

    var playStateListener: PlayStateListener? = null

    /**
     * Returns each song whose span [playTimeInTotal, playTimeInTotal + actual duration) holds
     * position: usually one, two inside an overlap. Example: A at 0 lasting 60000 and B at 55000;
     * position 57000 gives A with seekPosition 57000 and B with 2000.
     */
    fun getSongsAtPosition(position: Long): ArrayList<Song> {
        val result = songs.filter {
            position >= it.playTimeInTotal &&
                    position < (it.playTimeInTotal + it.getActualDuration())
        }
        // apply writes seekPosition onto the same Song instances held in songs, so the offsets
        // stay there until seekTo clears them.
        return result.map { original -> original.apply { seekPosition = position - original.playTimeInTotal } }
            .let { ArrayList(it) }
    }

    val currentSong: Song?
        get() = songs.getOrNull(currentSongIndex)

    private val playingSong: Song?
        get() = songs.getOrNull(currentSongIndex)

    /**
     * Player whose loaded song equals the song at totalPosition; null when no player holds it.
     */
    val currentPlayer: FadeableExoPlayer?
        get() {
            val index = players.indexOfFirst {
                playingSong == it.currentSong
            }

            return players.getOrNull(index)
        }

    /**
     * Index of the song at totalPosition. Inside an overlap, indexOfLast picks the later song, so
     * 57000 in the example above gives B. When no span matches, the result is -1 and currentSong
     * becomes null.
     */
    val currentSongIndex: Int
        get() {
            // At or past the end no span matches, so the last index is returned to keep the final
            // song current.
            if (totalPosition >= lastSongEnd) {
                return songs.size - 1
            }

            return songs.indexOfLast { song ->
                totalPosition >= song.playTimeInTotal &&
                        totalPosition < (song.playTimeInTotal + song.getActualDuration())
            }
        }

    /**
     * Song under the drag cursor while seeking is set, otherwise the playing song.
     */
    val songAtCursor: Song?
        get() = songs.getOrNull(if (seeking) getIndexAtPosition(cursorPosition) else currentSongIndex)

    /**
     * Builds the three players once; extension renderer mode ON allows extension decoders, ranked
     * after the built-in ones.
     */
    init {
        // 初始化3个播放器
        AppContextHolder.context.let { context ->
            players.clear()
            repeat(3) { index ->
                val renderersFactory =
                    DefaultRenderersFactory(context)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

                val exoPlayer = ExoPlayer
                    .Builder(context, renderersFactory)
                    .build()

                // Each wrapper keeps its pool index, which seekTo uses to pick the following slot.
                players.add(FadeableExoPlayer(exoPlayer, index))
            }
        }
    }

    @JvmField
    val handler = PollingHandler()

    /**
     * Drives playback on the main looper; each tick schedules the next one until pause or reset
     * removes it or completion skips it.
     */
    class PollingHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what != POLLING_ID) {
                return
            }

            Log.i("MultiTrackPlayer", "polling")

            // Wall-clock time in ms, not a media position.
            val position = System.currentTimeMillis()

            if (isPlaying) {
                // E.g. lastPollTime 1000 and now 1012 add 12 ms; paused time is not added, because
                // no ticks run while paused and play refreshes lastPollTime first.
                totalPosition += position - lastPollTime

                // Clamped so progress never reports past the end.
                if (totalPosition >= totalDuration) {
                    totalPosition = totalDuration
                }
            }

            lastPollTime = position

            Log.i("时间轴", "updateTotalPosition currentPosition=$totalPosition totalDuration=$lastSongEnd")
            // Completion resets and reloads; returning here skips the reschedule, which ends the
            // loop.
            if (totalPosition >= totalDuration) {
                onComplete()
                return
            }

            val player = currentPlayer
            val song = player?.currentSong
            if (player != null && song != null) {
                val positionInSong = player.getTotalPosition()
                progressListener?.onProgress(
                    currentSongIndex,
                    positionInSong,
                    song.getActualDuration(),
                    totalPosition,
                    totalDuration
                )
            } else {
                // No player holds the current song, so only the timeline figures are reported.
                progressListener?.onProgress(
                    currentSongIndex,
                    0L,
                    0L,
                    totalPosition,
                    totalDuration
                )
            }

            players.forEach {
                Log.i("llc_state", "playerIndex=${it.playerIndex} state=${it.state}")
            }

            // Only players marked READY (by preparePlayer or seekTo) are candidates to start.
            val readyPlayerList = players.filter {
                it.state == FadeableExoPlayer.PlayerState.READY
            }

            // PlayerComparator sets the order in which due players start; each start is followed
            // by preparePlayer, so this order also decides when the next song is loaded.
            readyPlayerList
                .sortedWith(PlayerComparator())
                .forEach { player ->
                    val position = totalPosition
                    // Song.isNeedPlay decides whether the song is due at this timeline position,
                    // given the last seek target as well.
                    val isNeedPlay = player.currentSong?.isNeedPlay(position, lastSeekPosition) == true

                    Log.i("MultiTrackPlayer", "checkAndPlayAudio isNeedPlay=$isNeedPlay")

                    if (isNeedPlay) {
                        val exoPlayer = player.exoPlayer
                        Log.i("播放顺序", "命中 播放 ${player.currentSong?.indexInList}")

                        // The player's seeking flag marks it as started: play resumes only flagged
                        // players, and the fade loop below adjusts only them.
                        player.seeking = true
                        exoPlayer.apply {
                            // Starts the song's media from its beginning.
                            seekTo(0L)
                            if (player.fadeStartTime > 0) {
                                // With a fade-in the player starts silent; the fade loop below, in
                                // this same tick, sets the first step of the ramp.
                                volume = 0f
                            }
                            player.play()
                        }

                        // Loads the next song into the next pool slot if that slot is IDLE, so it
                        // is loaded before its turn comes.
                        preparePlayer()
                    }
                }

            // 检查所有播放中的播放器的渐变状态
            players
                .filter { it.seeking }
                .forEach { player ->
                    val exoPlayer = player.exoPlayer

                    // With trim segments the player reports the position inside the current
                    // clipped segment, so the lengths of the earlier segments are added.
                    val currentPosition = exoPlayer.currentPosition +
                            (player.currentSong?.trimSegments
                                ?.take(exoPlayer.currentMediaItemIndex)
                                ?.sumOf { it.endTime - it.startTime } ?: 0L)
                    // The song's actual duration, stored by preparePlayer as pendingPosition.
                    val duration = player.pendingPosition
                    // Fade-in is checked first, so it wins where the two ramps meet. E.g.
                    // fadeStartTime 2000 at 500 ms gives 0.25; duration 30000 with fadeEndTime
                    // 3000 at 28500 ms gives 1 - 1500/3000 = 0.5. A fadeStartTime of 0 never
                    // matches, because positions are not negative.
                    val volume: Float = when {
                        // 检查是否在淡入阶段
                        currentPosition < player.fadeStartTime -> {
                            MathUtils.clamp(currentPosition.toFloat() / player.fadeStartTime, 0f, 1f)
                        }
                        // 检查是否在淡出阶段
                        currentPosition > duration - player.fadeEndTime -> {
                            MathUtils.clamp(1 - (currentPosition - (duration - player.fadeEndTime)).toFloat() / player.fadeEndTime, 0f, 1f)
                        }
                        // 默认音量为1
                        else -> 1f
                    }

                    // Set on every tick, so a volume set elsewhere on a started player is
                    // overwritten.
                    exoPlayer.volume = volume
                    // 记录进度日志
                    Log.d("播放进度", "Progress: $currentPosition/${player.exoPlayer.duration}, Volume: $volume")
                }

            sendEmptyMessageDelayed(POLLING_ID, POLLING_DELAY)
        }
    }

    /**
     * 获取指定位置处的歌曲索引
     **/
    fun getIndexAtPosition(position: Long): Int {
        // Same rule as currentSongIndex for any position: past the end gives the last index, no
        // matching span gives -1.
        if (position >= lastSongEnd) {
            return songs.size - 1
        }

        return songs.indexOfLast { song ->
            position >= song.playTimeInTotal &&
                    position < (song.playTimeInTotal + song.getActualDuration())
        }
    }

    fun getSongAtPosition(position: Long): Song? {
        val index = getIndexAtPosition(position)

        return songs.getOrNull(index)
    }

    /**
     * While totalDuration is 0, the plain sum of actual durations is returned with no overlap
     * subtracted; an empty list gives 0.
     */
    fun getTotalDuration(): Long {
        if (totalDuration == 0L) {
            return songs.sumOf { song ->
                song.getActualDuration()
            }
        }

        return totalDuration
    }

    /**
     * Stores the drag position; listeners hear of it only while seeking is true, and the song
     * position reported comes from the current player, not from the cursor.
     */
    fun setCursorPosition(position: Long) {
        cursorPosition = position

        if (seeking) {
            progressListener?.onCursorProgress(
                getIndexAtPosition(position),
                currentPlayer?.currentPosition ?: 0,
                songAtCursor?.getActualDuration() ?: 0,
                position,
                totalDuration
            )
        }
    }

    /**
     * Spans from buildTimeline, rebuilt from scratch on every call.
     */
    val windows = ArrayList<WindowInfo>()

    /**
     * Each song starts where the previous one starts, plus that song's duration minus its overlap,
     * so a song's overlap seconds are shared with the head of the next. Example: A is 60000 ms
     * with overlap 5, B is 40000 ms with overlap 0, and C is 30000 ms. They start at 0, 55000 and
     * 95000, the total is 125000, and the windows are A 0–55000, A+B 55000–60000, B 60000–95000
     * and C 95000–125000.
     */
    fun buildTimeline(songs: ArrayList<Song>) {
        // Emptied before reset, so reset's progress callback finds no current song; the list is
        // refilled only after positions are computed.
        this@MultiTrackPlayer.songs.clear()
        // Stops polling and returns the pool and indexes to their start, so the first song loaded
        // below goes into slot 0.
        reset()

        try {
            windows.clear()

            var currentPosition = 0L

            if (songs.isNotEmpty()) {
                songs.forEachIndexed { index, song ->
                    val songDurationMs = song.getActualDuration()

                    when (index) {
                        // Case a: 列表中仅有一首歌的时候，窗口持续时间为当前歌曲时长
                        0 -> if (song.overlap > 0 && songs.size > 1) {
                            // Part of the first song heard alone before its tail overlaps the
                            // second, e.g. 60000 - 5 × 1000 = 55000.
                            val overlapDuration = songDurationMs - (song.overlap * 1000).toLong()

                            windows.add(
                                WindowInfo(
                                    isOverlap = false,
                                    windowIndex = windows.size,
                                    windowDuration = overlapDuration,
                                    startTimeRelativeTotal = currentPosition,
                                    endTimeRelativeTotal = currentPosition + overlapDuration,
                                    tracks = listOf(
                                        TrackInfo(
                                            trackIndex = 0,
                                            song = song,
                                            startTimeRelativeSong = 0,
                                            endTimeRelativeSong = overlapDuration
                                        ),
                                        TrackInfo(
                                            trackIndex = 1,
                                            song = null,
                                            startTimeRelativeSong = null,
                                            endTimeRelativeSong = null
                                        )
                                    )
                                )
                            )

                            currentPosition += overlapDuration
                        } else {
                            windows.add(
                                WindowInfo(
                                    isOverlap = false,
                                    windowIndex = windows.size,
                                    windowDuration = songDurationMs,
                                    startTimeRelativeTotal = currentPosition,
                                    endTimeRelativeTotal = currentPosition + songDurationMs,
                                    tracks = listOf(
                                        TrackInfo(
                                            trackIndex = 0,
                                            song = song,
                                            startTimeRelativeSong = 0,
                                            endTimeRelativeSong = songDurationMs
                                        ),
                                        TrackInfo(
                                            trackIndex = 1,
                                            song = null,
                                            startTimeRelativeSong = null,
                                            endTimeRelativeSong = null
                                        )
                                    )
                                )
                            )

                            currentPosition += songDurationMs
                        }

                        // Last song: an optional shared window with the previous tail, then the
                        // rest alone; its own overlap is ignored because nothing follows.
                        songs.size - 1 -> {
                            val previousSong = songs[index - 1]

                            // Case b.2: 第二首歌开始后，与前一首歌的Overlap部分
                            if (previousSong.overlap > 0) {
                                val previousSongDurationMs = previousSong.getActualDuration()
                                val overlapDelta = (previousSong.overlap * 1000).toLong()

                                // Shared window: track 0 is the last overlapDelta ms of the
                                // previous song and track 1 the first overlapDelta ms of this one,
                                // e.g. A 55000–60000 with B 0–5000.
                                windows.add(
                                    WindowInfo(
                                        isOverlap = true,
                                        windowIndex = windows.size,
                                        windowDuration = overlapDelta,
                                        startTimeRelativeTotal = currentPosition,
                                        endTimeRelativeTotal = currentPosition + overlapDelta,
                                        tracks = listOf(
                                            TrackInfo(
                                                trackIndex = 0,
                                                song = previousSong,
                                                startTimeRelativeSong =
                                                    previousSongDurationMs - overlapDelta,
                                                endTimeRelativeSong = previousSongDurationMs
                                            ),
                                            TrackInfo(
                                                trackIndex = 1,
                                                song = song,
                                                startTimeRelativeSong = 0,
                                                endTimeRelativeSong = overlapDelta
                                            )
                                        )
                                    )
                                )

                                currentPosition += overlapDelta

                                // Rest of the song after its shared head, e.g. 30000 - 3000 =
                                // 27000, covering song offsets 3000–30000.
                                val overlapDuration = songDurationMs - overlapDelta

                                windows.add(
                                    WindowInfo(
                                        isOverlap = false,
                                        windowIndex = windows.size,
                                        windowDuration = overlapDuration,
                                        startTimeRelativeTotal = currentPosition,
                                        endTimeRelativeTotal = currentPosition + overlapDuration,
                                        tracks = listOf(
                                            TrackInfo(
                                                trackIndex = 0,
                                                song = song,
                                                startTimeRelativeSong = overlapDelta,
                                                endTimeRelativeSong = songDurationMs
                                            ),
                                            TrackInfo(
                                                trackIndex = 1,
                                                song = null,
                                                startTimeRelativeSong = null,
                                                endTimeRelativeSong = null
                                            )
                                        )
                                    )
                                )

                                currentPosition += overlapDuration
                            } else {
                                windows.add(
                                    WindowInfo(
                                        isOverlap = false,
                                        windowIndex = windows.size,
                                        windowDuration = songDurationMs,
                                        startTimeRelativeTotal = currentPosition,
                                        endTimeRelativeTotal = currentPosition + songDurationMs,
                                        tracks = listOf(
                                            TrackInfo(
                                                trackIndex = 0,
                                                song = song,
                                                startTimeRelativeSong = 0,
                                                endTimeRelativeSong = songDurationMs
                                            ),
                                            TrackInfo(
                                                trackIndex = 1,
                                                song = null,
                                                startTimeRelativeSong = null,
                                                endTimeRelativeSong = null
                                            )
                                        )
                                    )
                                )

                                currentPosition += songDurationMs
                            }
                        }

                        else -> { // [1, songs.size - 1)
                            // Middle song: an optional shared window with the previous tail, then
                            // the part heard alone up to where its own tail overlap begins.
                            val previousSong = songs[index - 1]

                            // Case b.2: 第二首歌开始后，与前一首歌的Overlap部分
                            if (previousSong.overlap > 0) {
                                val previousSongDurationMs = previousSong.getActualDuration()
                                val overlapDelta = (previousSong.overlap * 1000).toLong()

                                windows.add(
                                    WindowInfo(
                                        isOverlap = true,
                                        windowIndex = windows.size,
                                        windowDuration = overlapDelta,
                                        startTimeRelativeTotal = currentPosition,
                                        endTimeRelativeTotal = currentPosition + overlapDelta,
                                        tracks = listOf(
                                            TrackInfo(
                                                trackIndex = 0,
                                                song = previousSong,
                                                startTimeRelativeSong =
                                                    previousSongDurationMs - overlapDelta,
                                                endTimeRelativeSong = previousSongDurationMs
                                            ),
                                            TrackInfo(
                                                trackIndex = 1,
                                                song = song,
                                                startTimeRelativeSong = 0,
                                                endTimeRelativeSong = overlapDelta
                                            )
                                        )
                                    )
                                )

                                currentPosition += overlapDelta
                            }

                            // The alone part runs from the end of the shared head to the start of
                            // the song's own tail. E.g. 40000 ms, previous overlap 5, own overlap
                            // 4: 40000 - 4000 = 36000, and the gap is 36000 - 5000 = 31000, for
                            // offsets 5000–36000.
                            if (song.overlap > 0) {
                                val overlapDelta = if (previousSong.overlap > 0) {
                                    (previousSong.overlap * 1000).toLong()
                                } else {
                                    0L
                                }
                                val currentSongDurationMs =
                                    songDurationMs - (song.overlap * 1000).toLong()
                                val gapDuration = currentSongDurationMs - overlapDelta

                                // When the two overlaps cover the whole song, the gap is 0 or
                                // negative and no alone window is added.
                                if (gapDuration > 0L) {
                                    windows.add(
                                        WindowInfo(
                                            isOverlap = false,
                                            windowIndex = windows.size,
                                            windowDuration = gapDuration,
                                            startTimeRelativeTotal = currentPosition,
                                            endTimeRelativeTotal = currentPosition + gapDuration,
                                            tracks = listOf(
                                                TrackInfo(
                                                    trackIndex = 0,
                                                    song = song,
                                                    startTimeRelativeSong = overlapDelta,
                                                    endTimeRelativeSong = currentSongDurationMs
                                                ),
                                                TrackInfo(
                                                    trackIndex = 1,
                                                    song = null,
                                                    startTimeRelativeSong = null,
                                                    endTimeRelativeSong = null
                                                )
                                            )
                                        )
                                    )

                                    currentPosition += gapDuration
                                }
                            } else {
                                val overlapDelta = if (previousSong.overlap > 0) {
                                    (previousSong.overlap * 1000).toLong()
                                } else {
                                    0L
                                }
                                // No tail overlap: the alone part runs to the song's end, e.g.
                                // 40000 - 5000 = 35000.
                                val gapDuration = songDurationMs - overlapDelta

                                windows.add(
                                    WindowInfo(
                                        isOverlap = false,
                                        windowIndex = windows.size,
                                        windowDuration = gapDuration,
                                        startTimeRelativeTotal = currentPosition,
                                        endTimeRelativeTotal = currentPosition + gapDuration,
                                        tracks = listOf(
                                            TrackInfo(
                                                trackIndex = 0,
                                                song = song,
                                                startTimeRelativeSong = overlapDelta,
                                                endTimeRelativeSong = songDurationMs
                                            ),
                                            TrackInfo(
                                                trackIndex = 1,
                                                song = null,
                                                startTimeRelativeSong = null,
                                                endTimeRelativeSong = null,
                                            )
                                        )
                                    )
                                )

                                currentPosition += gapDuration
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // A failure while building windows is logged and reported; the totals, song positions
            // and loading below still run.
            exception.printStackTrace()

            Analytics.logException(exception)
        }

        // Each song's duration minus its overlap in ms, except for the last song; for the example
        // above, 55000 + 40000 + 30000 = 125000.
        this@MultiTrackPlayer.totalDuration = songs.mapIndexed { index, song ->
            song.getActualDuration() - if (index < songs.lastIndex && song.hasOverlap) {
                (song.overlap * 1000).toLong()
            } else {
                0L
            }
        }.sum()


        // 构建时间线区间
        var accumulatedDuration = 0L
        songs.forEachIndexed { index, song ->
            song.playTimeInTotal = accumulatedDuration
            // indexInList is what seekTo and the logs use to match players to songs.
            song.indexInList = index
            // Adds the song's duration minus its overlap (none for the last song), so the next
            // song starts where this song's tail overlap begins, e.g. 55000 for B.
            accumulatedDuration +=
                song.getActualDuration() - if (index < songs.lastIndex) {
                    (songs[index].overlap * 1000).toLong()
                } else {
                    0L
                }

            Log.i("MultiTrackPlayer", "song.playTimeInTotal=${song.playTimeInTotal}")

            // Set on every pass, so after the loop it holds the end of the last song.
            lastSongEnd = accumulatedDuration

            this@MultiTrackPlayer.songs.add(song)
        }

        if (this@MultiTrackPlayer.songs.isNotEmpty()) {
            // Loads the first song into slot 0, ready for the first tick.
            preparePlayer()
        }
    }

    /**
     * buildTimeline's reset leaves isPlaying false, so seekToSongStart then starts playback
     * whenever it finds the song.
     */
    fun setPlaylist(songs: ArrayList<Song>, song: Song) {
        buildTimeline(songs)

        seekToSongStart(song)
    }

    /**
     * Pool slot that preparePlayer fills next, advanced modulo the pool size.
     */
    private var playerIndex = 0

    /**
     * Loads songs[sourceIndex] into the player at playerIndex, only if that slot is IDLE or
     * forcePrepare is set. On a load both indexes advance, e.g. sourceIndex 0 with playerIndex 2
     * becomes 1 and 0; with sourceIndex past the end, nothing changes.
     */
    private fun preparePlayer(forcePrepare: Boolean = false) {
        val currentInactivePlayer = players[playerIndex]

        if (currentInactivePlayer.state == FadeableExoPlayer.PlayerState.IDLE || forcePrepare) {
            (songs.getOrNull(sourceIndex))?.let { audioInfo ->
                Log.i(
                    "播放顺序",
                    "preparePlayer before ${currentInactivePlayer.currentSong?.indexInList} 准备了 playerIndex=${currentInactivePlayer.playerIndex} sourceIndex=$sourceIndex source=$audioInfo "
                )

                currentInactivePlayer.run {
                    currentSong = audioInfo
                    // Fade lengths are scaled by 1000 into milliseconds, matching the positions
                    // the fade loop compares them with.
                    fadeStartTime = audioInfo.fadeIn.times(1000).toLong()
                    fadeEndTime = audioInfo.fadeOut.times(1000).toLong()
                    pendingPosition = audioInfo.getActualDuration()

                    Log.i(
                        "FadeableExoPlayer",
                        "setMediaSourceWithFade path=${audioInfo.path} duration=${exoPlayer.duration} fadeInDuration=${fadeStartTime} fadeOutDuration=${fadeEndTime}"
                    )

                    // Marked IDLE while the media is swapped.
                    state = FadeableExoPlayer.PlayerState.IDLE

                    exoPlayer.run {
                        stop()
                        // This resolves to the wrapper's seeking flag, so the player counts as not
                        // started until a tick starts it.
                        seeking = false
                        clearMediaItems()
                        setMediaSource(buildMediaSource(audioInfo))
                        playWhenReady = false
                        // prepare only begins loading; READY below is this wrapper's own marker
                        // for loaded but not started, not a buffering state.
                        prepare()
                        state = FadeableExoPlayer.PlayerState.READY
                    }

                    Analytics.logEvent("PlayFailed", "PlayStart_Merge")
                }

                sourceIndex += 1
                playerIndex = (playerIndex + 1) % players.size
            }
        }
    }

    /**
     * With trim segments the song becomes its kept segments played back to back, so the player's
     * media item index is the segment index the fade loop uses.
     */
    private fun buildMediaSource(audioInfo: Song): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(AppContextHolder.context, Util.getUserAgent(AppContextHolder.context, AppContextHolder.context.packageName))

        val uri = Uri.fromFile(File(audioInfo.path)) ?: Uri.parse(audioInfo.path)
        // Constant-bitrate seeking lets the extractor seek in files without a seek index by
        // estimating byte offsets.
        val mediaSource = ProgressiveMediaSource.Factory(
            dataSourceFactory,
            DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
        ).createMediaSource(MediaItem.fromUri(uri))

        // 如果有剪切段信息，则应用裁剪
        if (audioInfo.trimSegments.isNotEmpty()) {
            val source = ConcatenatingMediaSource()

            // ClippingMediaSource takes microseconds, so the millisecond bounds are multiplied by
            // 1000.
            audioInfo.trimSegments.forEach { segment ->
                val clippedMediaSource = ClippingMediaSource(mediaSource, segment.startTime.toLong() * 1000, segment.endTime.toLong() * 1000)
                source.addMediaSource(clippedMediaSource)
            }

            return source
        }

        return mediaSource
    }

    /**
     * Stops every player and the polling loop but keeps totalPosition, then reports the current
     * progress and a stopped state.
     */
    fun pause() {
        isPlaying = false

        // playWhenReady false pauses without dropping the loaded media.
        players.forEach { player ->
            player.exoPlayer.playWhenReady = false

            Log.i("播放状态", "onPause playIndex=${player.playerIndex} indexInList=${player.currentSong?.indexInList}")
        }

        handler.removeMessages(POLLING_ID)
        handler.removeCallbacksAndMessages(null)

        progressListener?.onProgress(
            currentSongIndex,
            currentPlayer?.currentPosition ?: 0,
            currentSong?.getActualDuration() ?: 0,
            totalPosition,
            totalDuration
        )

        playStateListener?.onPlayStateChanged(false)
    }

    /**
     * Moves the timeline to position and rebuilds the pool around it: the song or two songs
     * covering it are loaded or reused and sought to their offsets, and the following song is
     * loaded into the next slot.
     */
    fun seekTo(position: Long) {
        // Read before pause clears isPlaying; playback resumes at the end only if it was true.
        val playing = isPlaying

        lastSeekPosition = position
        totalPosition = position
        Log.i("MultiTrackPlayer", "seekTo position=$position")

        // 暂停所有播放器
        pause()

        // 找出指定位置处的所有相关音频源
        val relevantAudioSources = getSongsAtPosition(position)

        if (relevantAudioSources.isEmpty()) {
            Log.e("MultiTrackPlayer", "No relevant audio sources found for position $position")

            // A position with no song, such as one past the end, retries 100 ms before the end,
            // and if that is empty too the timeline completes. The retry runs after pause, so it
            // does not resume playback.
            val neverSongPosition = totalDuration.minus(100)
            if (getSongsAtPosition(neverSongPosition).isNotEmpty()) {
                seekTo(neverSongPosition)
            } else {
                onComplete()
            }

            return
        }

        // 分配和准备播放器
        if (relevantAudioSources.size == 1) {
            val source = relevantAudioSources.first()
            val player = players.firstOrNull {
                it.currentSong?.indexInList == source.indexInList
            }

            // The song's player has already started, so it is kept and only repositioned.
            if (player != null && player.seeking) {
                player.let {
                    it.state = FadeableExoPlayer.PlayerState.READY

                    // 在新的位置seek播放器
                    it.seekToPosition(source.seekPosition)
                }

                // 更新播放顺序和索引
                sourceIndex = source.indexInList + 1
                // Example: song B on started player 1 gives sourceIndex 2 and playerIndex 2;
                // preparePlayer loads C into player 2, playerIndex turns to 0, and player 0 is
                // reset.
                playerIndex = (player.playerIndex + 1) % players.size

                // The target is the last song, so no following song exists and the two other
                // players are reset.
                if (sourceIndex == songs.size) {
                    val nextPlayerList = players.filter {
                        it.playerIndex != player.playerIndex
                    }

                    nextPlayerList.forEach {
                        it.reset()
                    }
                } else {
                    preparePlayer(true)

                    players.getOrNull(playerIndex)?.reset()
                }
            } else {
                // 准备播放器
                sourceIndex = source.indexInList
                // Starts over from slot 0: the target goes into player 0 and the following song
                // into player 1, and player 2 is reset.
                playerIndex = 0

                preparePlayer(true)

                // sourceIndex has already moved past the target, so equality with songs.size means
                // the target was the last song.
                if (sourceIndex == songs.size) {
                    // 重置剩余的播放器
                    players.getOrNull(1)?.reset()
                    players.getOrNull(2)?.reset()
                } else {
                    preparePlayer(true)

                    players.getOrNull(playerIndex)?.reset()
                }

                // 在新的位置seek播放器
                players.first().seekToPosition(source.seekPosition)

                logPlayers()
            }
        } else if (relevantAudioSources.size == 2) {
            // Two songs cover the position, in list order, so the first is the earlier song whose
            // tail overlaps the second.
            val firstSource = relevantAudioSources.first()
            val player = players.firstOrNull {
                it.currentSong?.indexInList == firstSource.indexInList
            }

            // Neither song is loaded: slots 0 and 1 get the two songs, and slot 2 gets the song
            // after them or a reset if there is none.
            if (player == null) {
                // 准备播放器
                sourceIndex = firstSource.indexInList
                playerIndex = 0

                preparePlayer(true)
                preparePlayer(true)

                if (sourceIndex == songs.size) {
                    players.getOrNull(playerIndex)?.reset()
                } else {
                    preparePlayer(true)
                }

                logPlayers()

                relevantAudioSources.forEach { source ->
                    val targetPlayer = players.firstOrNull { it.currentSong?.indexInList == source.indexInList }

                    targetPlayer?.seekToPosition(source.seekPosition)
                }
            } else {
                // The earlier song's player is reused; the later song, and the one after it if
                // any, are force-loaded into the next slots.
                player.state = FadeableExoPlayer.PlayerState.READY

                sourceIndex = (player.currentSong?.indexInList ?: 0) + 1
                playerIndex = (player.playerIndex + 1) % players.size

                preparePlayer(true)

                if (sourceIndex == songs.size) {
                    players.getOrNull(playerIndex)?.reset()
                } else {
                    preparePlayer(true)
                }

                // Each song is sought to its own offset, e.g. A to 57000 and B to 2000.
                relevantAudioSources.forEach { source ->
                    val targetPlayer = players.firstOrNull { it.currentSong?.indexInList == source.indexInList }

                    targetPlayer?.seekToPosition(source.seekPosition)
                }
            }
        }

        // Clears the offsets that getSongsAtPosition wrote onto the shared Song instances.
        songs.forEach {
            it.seekPosition = 0
        }

        // 记录播放器列表的状态
        logPlayers()

        // play resumes the players whose seeking flag is set and restarts the polling loop.
        if (playing) {
            play()
        }
    }

    private fun logPlayers() {
        players.forEach {
            Log.i("播放器", "playerIndex=${it.playerIndex} state=${it.state}  song=${it.currentSong?.indexInList}")
        }
    }

    /**
     * Jumps to a millisecond position inside the song at index; an out-of-range index does
     * nothing.
     */
    fun seekInSong(index: Int, position: Long) {
        if (index >= 0 && index < songs.size) {
            val song = songs[index]
            val segments = song.trimSegments

            // With trim segments, position counts only kept audio. The sum below reduces to
            // playTimeInTotal + position, so the walk only caps it at the kept length. Segments
            // 0–10000 and 20000–25000 map 12000 to start + 12000 and 18000 to start + 15000.
            if (segments.isNotEmpty()) {
                // 考虑trim情况下，计算在全局时间轴上的实际位置
                var accumulatedDuration = 0L

                segments.forEach { segment ->
                    val segmentDuration = segment.endTime - segment.startTime

                    if (position < accumulatedDuration + segmentDuration) {
                        seekTo(
                            song.playTimeInTotal +
                                    accumulatedDuration+
                                    (position - accumulatedDuration)
                        )
                        return

                    }

                    accumulatedDuration += segmentDuration
                }

                // 如果没有找到对应位置，则定位到歌曲末尾
                seekTo(song.playTimeInTotal + accumulatedDuration)
                return
            }

            // 计算并调整播放位置
            seekTo(song.playTimeInTotal + position)
        }
    }


    /**
     * Matches by instanceId rather than equality; a null or unknown song does nothing, since
     * seekInSong ignores index -1.
     */
    fun seekToSong(song: Song?, position: Long) {
        if (song == null) {
            return
        }

        val index = songs
            .withIndex()
            .firstOrNull { (_, value) ->
                value.instanceId == song.instanceId
            }?.index ?: -1

        seekInSong(index, position)
    }

    /**
     * Returns to the start without rebuilding the timeline: polling stops, indexes and positions
     * go to 0 and every player is reset; progress is reported only when currentSong is not null.
     */
    private fun reset() {
        isPlaying = false

        handler.removeMessages(POLLING_ID)
        handler.removeCallbacksAndMessages(null)

        sourceIndex = 0
        playerIndex = 0
        totalPosition = 0
        lastSeekPosition = 0

        players.forEach { it.reset() }

        currentSong?.let {
            progressListener?.onProgress(
                0,
                0,
                it.getActualDuration(),
                0,
                getTotalDuration()
            )
        }
    }

    /**
     * Reached when the tick hits the end: everything is reset, and the first song is loaded again
     * if slot 0 is IDLE, so play runs the timeline from the start.
     */
    fun onComplete() {
        Log.i("MultiTrackPlayer", "onComplete")

        reset()

        handler.removeMessages(POLLING_ID)
        handler.removeCallbacksAndMessages(null)

        if (songs.isNotEmpty()) {
            preparePlayer()
        }

        playStateListener?.onPlayStateChanged(false)
    }

    /**
     * A player could not play its song: the preview stops where it is.
     */
    fun onPlayError() {
        Log.i("MultiTrackPlayer", "onPlayError")

        // pause keeps totalPosition, so a later play continues from the same point.
        pause()
    }

    /**
     * Starts the polling loop; a call while already playing returns at once.
     */
    fun play() {
        if (isPlaying) { // 避免重复创建
            return
        }

        isPlaying = true

        // At position 0 nothing starts here, and the first tick starts the ready players whose
        // songs are due; otherwise only players flagged as started resume.
        if (totalPosition > 0L) {
            players.forEach { player ->
                if (player.seeking) {
                    player.play()

                    Log.i(
                        "播放状态",
                        "onPlay playIndex=${player.playerIndex} indexInList=${player.currentSong?.indexInList} currentPosition=${player.exoPlayer.currentPosition}"
                    )
                }
            }
        }

        // Refreshed so the first tick does not count the time spent paused.
        lastPollTime = System.currentTimeMillis()
        handler.sendEmptyMessage(POLLING_ID)

        playStateListener?.onPlayStateChanged(true)
    }

    /**
     * Seeks to the start of the song matching by instanceId and starts playback if stopped; an
     * unknown song does nothing.
     */
    fun seekToSongStart(song: Song) {
        val index = songs
            .withIndex()
            .firstOrNull { (_, value) ->
                value.instanceId == song.instanceId
            }?.index ?: -1
        val clickSong = if (index < 0) {
            null
        } else {
            songs.getOrNull(index)
        }

        if (clickSong != null && songs.isNotEmpty() && index < songs.size) {
            seekTo(clickSong.playTimeInTotal)

            // seekTo already resumes when it was playing; this covers the stopped case.
            if (!isPlaying) {
                play()
            }
        }
    }
}
