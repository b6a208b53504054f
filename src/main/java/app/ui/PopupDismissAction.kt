/*
 * Dismisses the fragment's folder popup window and does nothing when the window is null.
 */
package app.ui

class PopupDismissAction(val owner: RingtoneDeviceFragment) : () -> Unit {
    override fun invoke() {
        owner.folderPopupWindow?.dismiss()
    }
}
