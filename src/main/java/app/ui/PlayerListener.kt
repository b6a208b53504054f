package app.ui

import player.AppConfig
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.n1_2
import com.google.android.exoplayer2.o1_2
import com.google.android.exoplayer2.x0_2

internal class PlayerListener(private val owner: PlayerFragment) : o1_2.b_2 {

    override fun W(mediaItem: com.google.android.exoplayer2.m_2?) {

    }

    override fun k0(timeline: com.google.android.exoplayer2.w0, reason: Int) {

    }

    override fun n0(tracks: MutableList<*>) {

    }

    override fun J(parameters: e2_2?) {

    }


    override fun E(onoff: Boolean) {

    }

    override fun e() {

    }

    override fun e0(reason: Int) {

    }

    override fun P(reason: Int, ismoving: Boolean) {

    }

    override fun p0(reason: Int, ismoving: Boolean) {

    }

    override fun Z(playrate: x0_2?) {

    }

    override fun L(flag: Boolean) {

    }

    override fun c(flag: Boolean) {

    }

    override fun j0(flag: Int) {

    }

    override fun Q(flag: Float) {
    }

    override fun f0() {
    }

    override fun N(audiodata: o1_2.a_2?) {
    }

    override fun b(audiodata: y8.q_2?) {
    }

    override fun o(flag: Metadata?) {
    }

    override fun F(reason: Int) {

    }

    override fun X(
        reason1: Int,
        reason2: o1_2.c_2,
        reason3: o1_2.c_2,
    ) {

    }

    override fun i(error: PlaybackException?) {

    }

    override fun j(flag: l8.c_2?) {

    }

    override fun y0(playrate: n1_2?) {

    }
    override fun s() {

    }
    override fun w() {

    }
    override fun r0(error: ExoPlaybackException?) {

    }

    override fun V(state: Int) {
        when (state) {
            // Playback ended
            4 -> {
                AppConfig.update()
                val position = AppConfig.getMediaInfo().durationUs / 1000
                AppConfig.listener?.onPositionChanged(AppConfig.currentItem, 0, 0L, position)
                owner.stopPlayback()
            }

            // Player idle
            1 -> {
                if (AppConfig.currentItem == null) {
                    owner.stopPlayback()
                }
            }
        }
    }

    override fun x0(width: Int, height: Int) {

    }
}
