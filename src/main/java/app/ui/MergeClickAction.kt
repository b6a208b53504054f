/*
 * A click action for MergeSortFragment that starts a merge of MultiTrackPlayer.songs through the
 * view model, using the content view's context. It throws if the view model is null.
 */
package app.ui

import strings.StringDecoder
import app.databinding.FragmentMergeSortBinding as FragmentMergeBinding
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

class MergeClickAction(val owner: MergeSortFragment) : (android.view.View) -> Unit {
    override fun invoke(v: android.view.View) {
        val vm = owner.viewModel ?: throw kotlin.UninitializedPropertyAccessException(StringDecoder.decode("", ""))
        val binding = owner.binding!!
        val ctx = (binding as FragmentMergeBinding).contentView.context
        vm.startMerge(ctx, MultiTrackPlayer.songs, true)
    }
}
