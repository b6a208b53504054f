package widget

import android.content.Context
import android.widget.PopupWindow

/** The drop-down that holds the folder list of the device's audio page. */
class FolderPopupWindow(context: Context) : PopupWindow(context)
