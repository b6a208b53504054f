package databinding

import android.widget.LinearLayout
import android.widget.TextView
import dev.android.player.widget.text.CornersButton

/** The views of R.layout.dialog_delete_song. */
class DeleteSongBinding(
    val root: LinearLayout,
    val btnCancel: CornersButton,
    val btnDelete: CornersButton,
    val title: TextView
)
