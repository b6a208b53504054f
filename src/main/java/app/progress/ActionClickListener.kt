/*
 * Click listener that acts on its target by type: 0 runs a DetailDialogFragment's optional action
 * and then dismisses it, 1 dismisses an AlertDialogFragment, and any other value passes a NativeAd
 * and the clicked view to NativeAd.c.
 */
package app.progress

import android.view.View
import com.vungle.ads.NativeAd
import dialogs.AlertDialogFragment

class ActionClickListener(
    val target: Any,
    val type:Int
):View.OnClickListener  {
    override fun onClick(view: View) {
        when(type){
            0 ->{
                val dialog = target as DetailDialogFragment
                dialog.onClickAction?.invoke()
                dialog.dismiss()
            }
            1 ->{
                (target as AlertDialogFragment).dismiss()
            }
            else ->{
                NativeAd.c(target as NativeAd, view)
            }

        }
    }


}
