/*
 * Routes clicks by kind to one of four actions, casting target to the type that kind expects:
 * finishing MultiManagerActivity, closing a RenameDialog, opening FAQActivity from
 * MergeSortFragment, or running OutputHeaderView's multiply callback for any other kind. It reads
 * isRenaming and sortMode, which DialogClickListener sets.
 */
package app.listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.activity.MultiManagerActivity
import bravevel.mp3cutter.musiceditor.view.OutputHeaderView
import app.databinding.FragmentMergeSortBinding
import app.progress.RenameDialog
import strings.StringDecoder
import app.ui.MergeSortFragment
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

class MultiClickListener(
    private val target: Any,
    private val kind: Int
): View.OnClickListener {

    override fun onClick(
        v: View?
    ) {
        when (kind) {

            0 -> {
                (target as MultiManagerActivity).finish()
            }

            1 -> {
                val dialog = target as RenameDialog
                // While a rename started by DialogClickListener is running, the click is ignored
                // and the dialog stays open.
                if (!dialog.isRenaming) {
                    dialog.dismiss()
                }
            }

            2 -> {
                val fragment = target as MergeSortFragment
                val vm = fragment.viewModel
                // wasPlaying is only ever set to true here, never cleared, and it records that
                // playback was active before the help screen opens.
                if (MultiTrackPlayer.isPlaying) {
                    vm.wasPlaying = true
                }
                // binding is asserted non-null and cast, so a null binding throws
                // NullPointerException.
                val searchCtx =
                    (fragment.binding!! as FragmentMergeSortBinding)
                        .contentView.context
                // The page passed to FAQActivity depends on sortMode, which DialogClickListener
                // kind 2 toggles.
                val pageRes =
                    if (vm.sortMode)
                        StringDecoder.decode("", "")
                    else StringDecoder.decode("", "")
                FAQActivity.start(
                    searchCtx,
                    pageRes,
                    1
                )
            }

            else -> {
                val header = target as OutputHeaderView
                header.multiplyCallback?.invoke()
            }
        }
    }
}
