package app.popup

/** The folder drop-down of the ringtone outputs page: the same popup as the device page's. */
typealias DropDownPopup = widget.FolderPopupWindow
