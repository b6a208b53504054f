package app.progress

import com.google.firebase.sessions.m0_2
import com.norletix.audioedit.AudioComposition

class DispatchRunnable(
    val type:Int,
    val target:Any, val dec:Any) :Runnable{
    override fun run() {
        when (type){
            0 ->{
                val dialog = target as ProgressDialogFragment
                val runnable = dec as DotsAnimationRunnable
                if (!m0_2.c(dialog, dialog.binding)) {
                    dialog.binding!!.tvTitleText.postDelayed(runnable, 500L)
                }
            }
            else ->{
                AudioComposition.dispatchStart(target as AudioComposition, dec as AudioComposition.OnCompositionListener)
            }
        }

    }


}
