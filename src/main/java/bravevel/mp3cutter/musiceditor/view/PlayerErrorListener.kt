package bravevel.mp3cutter.musiceditor.view

import android.os.Build
import android.text.TextUtils
import bravevel.mp3cutter.musiceditor.storage.PlaybackStorage as PlayingItemState
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.n1_2
import com.google.android.exoplayer2.o1_2
import com.google.android.exoplayer2.w0
import com.google.android.exoplayer2.x0_2
import player.AppConfig
import strings.StringDecoder
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.ui.util.TextFileUtils
import y8.q_2

class PlayerErrorListener(val panelManager: SelectedPanelManager) : o1_2.b_2 {
    // Refreshes the row of the playing song when it belongs to the selected list
    override fun E(flag: Boolean) {
        val source = BaseAudioItemView.Source.SOURCE_SELECTED
        val position: Int? = if (source == PlayingItemState.source) PlayingItemState.playingPosition else null
        if (position != null) {
            panelManager.adapter.notifyItemChanged(position, StringDecoder.decode("", ""))
        }
    }

    override fun F(i: Int) {}
    override fun J(value: e2_2) {}
    override fun L(isPlaying: Boolean) {}
    override fun N(value: o1_2.a_2) {}
    override fun P(i: Int, flag: Boolean) {}
    override fun Q(value: Float) {}
    override fun V(i: Int) {}
    override fun W(value: m_2) {}
    override fun X(i: Int, first: o1_2.c_2, second: o1_2.c_2) {}
    override fun Z(error: x0_2) {}
    override fun b(value: q_2) {}
    override fun c(flag: Boolean) {}
    override fun e() {}
    override fun e0(i: Int) {}
    override fun f0() {}

    // Reports the playback error together with the file type, Android version and device
    override fun i(error: PlaybackException) {
        try {
            val tag = StringDecoder.decode("", "")
            val path = AppConfig.currentPath
            if (!TextUtils.isEmpty(path)) {
                val details =
                    "${path?.let { TextFileUtils.getFileExtension(it) }}_${Build.VERSION.RELEASE}_${DeviceInfo.describe()}"
                when (error.errorCode) {
                    3 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    200 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    600 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    else -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + "_" + details
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun j(cueGroup: l8.c_2) {}
    override fun j0(i: Int) {}
    override fun k0(item: w0?, i: Int) {}
    override fun n0(list: List<*>) {}
    override fun o(metadata: Metadata) {}
    override fun p0(i: Int, flag: Boolean) {}
    override fun r0(playbackException: ExoPlaybackException) {}
    override fun s() {}
    override fun w() {}
    override fun x0(first: Int, second: Int) {}
    override fun y0(playbackParameters: n1_2) {}
}
