package app.listeners

import android.view.View
import app.progress.MergeSettingDialog
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import strings.StringDecoder

/** Kind 1: the merge settings dialog's help button opens the merge FAQ; a running preview plays on when the dialog is back. */
class HelpClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val dialog = target as MergeSettingDialog
                dialog.pendingRefresh = MultiTrackPlayer.isPlaying
                FAQActivity.start(dialog.requireContext(), StringDecoder.decode("", ""), 1)
            }
        }
    }
}
