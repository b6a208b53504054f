package databinding

import android.widget.LinearLayout
import android.widget.TextView
import dev.android.player.widget.text.CornersButton

/** The views of R.layout.storage_less_recommender. */
class StorageLessRecommenderBinding(
    val root: LinearLayout,
    val btnFree: CornersButton,
    val tvRemaining: TextView,
    val tvRequired: TextView
)
