/*
 * Deferred work chosen by kind. Kind 0 refreshes an AudioTracksFragment once its binding is
 * usable: it fits the toolbar, redraws the tracks view, reloads and updates tracks when the UI
 * config is enabled, and redraws again while a fragment is selected. Any other kind casts the
 * target to h_2 and passes it to h_2.a.d.
 */
package app.ui

import strings.StringDecoder
import app.databinding.AudioTracksBinding
import app.ui.util.ViewBoundsUtil
import app.ui.util.isFragmentUnusable
import com.vungle.ads.h_2

class DeferredActionRunnable(
    val target: Any,
    val kind: (Int) // 0 = AudioTracksFragment refresh, otherwise Vungle callback
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as AudioTracksFragment
                // Returns early when the fragment is unusable, so the binding dereferences below
                // are reached only after this check passes.
                if (isFragmentUnusable(fragment, fragment.binding)) {
                    return
                }
                val binding = fragment.binding!!
                val toolbar = (binding as AudioTracksBinding).toolbar
                ViewBoundsUtil.fitToolbar(toolbar, fragment.requireContext())
                // Force redraw of the tracks view
                val acvBinding = fragment.binding!!
                (acvBinding as AudioTracksBinding).tracksView.invalidate()
                val viewModel = fragment.viewModel
                if (viewModel != null) {
                    val config = viewModel.uiState
                    // Tracks are touched only when config.enabled is true, and reloadTracks always
                    // runs before updateTracks.
                    if (config.value.config.enabled) {
                        val vm = fragment.viewModel
                        val vm2 = vm ?: throw UninitializedPropertyAccessException(StringDecoder.decode("", ""))
                        vm2.reloadTracks()
                        val vm3 = fragment.viewModel
                        val vm4 = vm3 ?: throw UninitializedPropertyAccessException(StringDecoder.decode("", ""))
                        vm4.updateTracks()
                    }
                }
                val acvBinding2 = fragment.binding!!
                if ((acvBinding2 as AudioTracksBinding).tracksView.selectedFragment != null) {
                    // Redraw while a fragment is selected
                    val acvBinding3 = fragment.binding!!
                    (acvBinding3 as AudioTracksBinding).tracksView.invalidate()
                }
            }
            else -> {
                val h2 = target as h_2
                h_2.a.d(h2)
            }
        }
    }
}
