/*
 * Builds the dialog's view in code: a FrameLayout root holds a vertical column, with the
 * subclass's icon centered at the top and the subclass's own LinearLayout below it. Subclasses
 * supply only the icon resource and that content.
 */
package recommender

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment

/** A dialog that recommends an action: an icon above the content the subclass builds. */
abstract class BaseRecommenderDialog : DialogFragment() {

    abstract fun getIconRes(): Int

    abstract fun createView(inflater: LayoutInflater, container: FrameLayout?): LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        val column = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(ImageView(inflater.context).apply { setImageResource(getIconRes()) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })
        // The frame is passed as the container, but the column adds the result, so the returned
        // layout must not already have a parent.
        column.addView(createView(inflater, frame))
        frame.addView(column)
        return frame
    }
}
