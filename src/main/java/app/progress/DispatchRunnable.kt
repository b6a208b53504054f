/*
 * Runnable whose work depends on type. Type 0 treats the target as a ProgressDialogFragment and
 * reposts its DotsAnimationRunnable on the title view 500 ms later, but only while the fragment is
 * still usable. Any other type calls onStart on a composition listener.
 */
package app.progress

import app.ui.util.isFragmentUnusable
import com.norletix.audioedit.AudioComposition

class DispatchRunnable(
    val type:Int,
    val target:Any, val dec:Any) :Runnable{
    override fun run() {
        when (type){
            0 ->{
                val dialog = target as ProgressDialogFragment
                val runnable = dec as DotsAnimationRunnable
                // Checking first keeps binding!! from throwing once the view is destroyed, and it
                // ends the animation loop.
                if (!dialog.isFragmentUnusable(dialog.binding)) {
                    dialog.binding!!.tvTitleText.postDelayed(runnable, 500L)
                }
            }
            else ->{
                (dec as AudioComposition.OnCompositionListener).onStart(target as AudioComposition)
            }
        }

    }


}
