package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dev.android.player.framework.data.model.Song

/** The list a sort sheet is opened for; each offers its own arrangements. */
enum class Module(val arrangements: IntArray) {
    RINGTONE_OUTPUTS(intArrayOf(SORT_DEFAULT, SORT_NAME, SORT_DURATION)),
    AUDIO_PICK(intArrayOf(SORT_DEFAULT, SORT_NAME, SORT_DURATION))
}

/** Newest first. */
const val SORT_DEFAULT = 0
const val SORT_NAME = 1
const val SORT_DURATION = 2

/** [list] in the arrangement [type]. */
fun sortByArrangement(list: List<Song>, type: Int): List<Song> = when (type) {
    SORT_NAME -> list.sortedBy { it.title?.lowercase() }
    SORT_DURATION -> list.sortedBy { it.duration }
    else -> list.sortedByDescending { it.dateAdded }
}

/** A bottom sheet with the arrangements of its modules; the chosen one goes to the callback. */
class SongSortBottomSheet : BottomSheetDialogFragment() {

    private var modules: List<Module> = emptyList()
    private var arrangement = SORT_DEFAULT
    private var onSelected: (Int) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The modules and the callback are not kept across recreation, so a restored sheet closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        modules.flatMap { it.arrangements.toList() }.distinct().forEach { type ->
            list.addView(TextView(requireContext()).apply {
                id = View.generateViewId()
                setPadding(48, 36, 48, 36)
                setText(LABELS[type])
                isSelected = type == arrangement
                setOnClickListener { onSelected(type); dismissAllowingStateLoss() }
            })
        }
        return list
    }

    companion object {
        private val LABELS = intArrayOf(R.string.ringtone_sort_newest, R.string.ringtone_sort_name, R.string.ringtone_sort_duration)

        fun create(modules: List<Module>, arrangement: Int, onSelected: (Int) -> Unit) = SongSortBottomSheet().also {
            it.modules = modules
            it.arrangement = arrangement
            it.onSelected = onSelected
        }
    }
}
