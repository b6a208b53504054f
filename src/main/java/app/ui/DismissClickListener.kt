/*
 * A View callback that ignores its argument and shows the owner's folder popup.
 */
package app.ui

import android.view.View

class DismissClickListener(
    private val owner: RingtoneOutputsFragment
) : Function1<View, Unit> {

    override fun invoke( p1: View) {
        owner.showFolderPopup()
    }
}
