/*
 * Holds the views of the feedback form: text input, photo and reason lists, submit button, toolbar
 * and header. The caller passes in views it has already found, and getRoot returns the constraint
 * layout that contains them.
 */
package app.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Binding of feedback_fragment_feedback. */
class EditorState(
    private val rootView: ConstraintLayout,
    @JvmField val feedbackInput: EditText,
    @JvmField val feedbackPhotos: RecyclerView,
    @JvmField val feedbackReasons: RecyclerView,
    @JvmField val feedbackSubmit: TextView,
    @JvmField val feedbackToolbar: Toolbar,
    @JvmField val feedbackTopIcon: ImageView,
    @JvmField val feedbackTopTitle: TextView,
    @JvmField val viewInput: View
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
