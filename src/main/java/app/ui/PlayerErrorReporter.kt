package app.ui

import android.os.Build
import android.text.TextUtils
import ck.decode
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.n1_2
import com.google.android.exoplayer2.o1_2
import com.google.android.exoplayer2.w0
import com.google.android.exoplayer2.x0_2
import l8.c_2
import player.AppConfig
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.ui.util.getFileExtension
import y8.q_2

class PlayerErrorReporter(@JvmField val fragment: PlayerFragment) : o1_2.b_2 {
    override fun E(flag: Boolean) {

    }

    override fun F(value: Int) {

    }

    override fun J(value: e2_2) {

    }

    override fun L(flag: Boolean) {

    }

    override fun N(value: o1_2.a_2) {

    }

    override fun P(value: Int, flag: Boolean) {

    }

    override fun Q(value: Float) {

    }

    override fun V(value: Int) {

    }

    override fun W(value: m_2) {

    }

    override fun X(value: Int, first: o1_2.c_2, second: o1_2.c_2) {

    }

    override fun Z(value: x0_2) {

    }

    override fun b(value: q_2) {
    }

    override fun c(flag: Boolean) {
    }

    override fun e() {
    }

    override fun e0(value: Int) {
    }

    override fun f0() {
    }

    // Sends selected player errors to analytics together with the content type and device details.
    override fun i(error: PlaybackException) {
        try {
            if (fragment.isVisible) {
                var activityUrl = AppConfig.playingPath ?: ""
                if (TextUtils.isEmpty(activityUrl).not()) {
                    var activityType = fragment.getActivityType()
                    var activtiyName = when (activityType) {
                        0 -> {
                            "".decode("")
                        }

                        1 -> {
                            "".decode("")
                        }

                        2 -> {
                            "".decode("")
                        }

                        3 -> {
                            "".decode("")
                        }

                        else -> {
                            "".decode("")
                        }
                    }
                    val id = "${activityUrl.getFileExtension()}_${Build.VERSION.RELEASE}_${DeviceInfo.describe()}"

                    when (error.errorCode) {
                        3 -> {
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                        200 -> {
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                        600 -> {
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun j(value: c_2) {
    }

    override fun j0(value: Int) {
    }

    override fun k0(mediaItem: w0, reason: Int) {

    }

    override fun n0(list: List<*>) {

    }

    override fun o(metadata: Metadata) {

    }

    override fun p0(value: Int, flag: Boolean) {

    }

    override fun r0(error: ExoPlaybackException) {

    }

    override fun s() {

    }

    override fun w() {

    }

    override fun x0(first: Int, second: Int) {

    }

    override fun y0(value: n1_2) {

    }
}
