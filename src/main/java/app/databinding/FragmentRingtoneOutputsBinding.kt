/*
 * Inflates fragment_ringtone_outputs and finds each of its views once, when the binding is
 * created.
 */
package app.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

/** View binding of fragment_ringtone_outputs. */
class FragmentRingtoneOutputsBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    /**
     * These lookups run in the constructor, in declaration order. A missing id throws
     * NullPointerException there, before inflate returns.
     */
    val arrow: ImageView = rootView.findViewById(R.id.arrow)!!
    val folderSelected: TextView = rootView.findViewById(R.id.folder_selected)!!
    val functionTop: Group = rootView.findViewById(R.id.function_top)!!
    val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)!!
    val rvAudios: RecyclerView = rootView.findViewById(R.id.rvAudios)!!
    val search: ImageView = rootView.findViewById(R.id.search)!!
    val sort: ImageView = rootView.findViewById(R.id.sort)!!

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Inflate is the only way to create the binding, since the constructor is private. The
         * layout is inflated with no parent, so the root gets its layout params only when the
         * caller adds it somewhere.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentRingtoneOutputsBinding =
            FragmentRingtoneOutputsBinding(inflater.inflate(R.layout.fragment_ringtone_outputs, null, false) as ConstraintLayout)
    }
}
