/*
 * Routes any click on its view to the host fragment's onActionClick.
 */
package app.ui

import android.view.View

class ParentClickListener(val host: MergeSortFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        val index = MergeSortFragment.DEFAULT_MODE
        host.onActionClick()
    }
}
