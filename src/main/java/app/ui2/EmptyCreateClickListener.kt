package app.ui2

import android.view.View
import listeners.CreateClickListener

/** "Create" on an empty list row. */
class EmptyCreateClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        CreateClickListener.openHome(v.context)
    }
}
