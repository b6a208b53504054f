package listeners

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.progress.MergeSettingDialog
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.EffectsUpdater
import bravevel.mp3cutter.musiceditor.view.MergeAudioItemView
import strings.StringDecoder

/**
 * Kind 0: a merge row's effects button opens the merge settings (fade in, fade out, overlap) for the row's song;
 * what is set there comes back through [EffectsUpdater]. The last song has no next song to overlap.
 */
class EffectsClickListener(
    private val kind: Int,
    private val view: MergeAudioItemView,
    private val listener: BaseAudioItemView.EffectsListener?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val song = view.song ?: return
                val activity = view.context as? FragmentActivity ?: return
                val last = (listener as? BaseAudioItemView.ItemData)?.let { view.position >= it.itemCount() - 1 } ?: false
                val dialog = MergeSettingDialog()
                dialog.arguments = Bundle().apply {
                    putBoolean(MergeSettingDialog.KEY_HIDE_OVERLAP, last)
                    putParcelable(StringDecoder.decode("", ""), song)
                }
                dialog.onApply = EffectsUpdater(view, listener)
                dialog.show(activity.supportFragmentManager, MergeSettingDialog::class.java.simpleName)
            }
        }
    }
}
