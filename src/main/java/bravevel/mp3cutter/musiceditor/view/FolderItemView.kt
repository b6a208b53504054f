/*
 * A list row that shows one Directory: its name, song count, last update date and whether it is
 * the current folder. The constructor inflates item_folder_view, binds its five child views and
 * throws a NullPointerException naming the first id it cannot find. setData fills those views and
 * marks the row selected by comparing paths with what currentDirectory returns. It also stores
 * onClick, which a click on the whole row then calls with the directory set last.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import databinding.ItemFolderViewBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.Directory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FolderItemView : RelativeLayout {

    private val binding: ItemFolderViewBinding

    /**
     * Set by setData; until then a click on the row does nothing.
     */
    var directory: Directory? = null

    lateinit var clickListener: (Directory) -> Unit

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_folder_view, this, false)
        // The layout is inflated with attachToRoot false and then added here, so its
        // ConstraintLayout root becomes the only child of this RelativeLayout.
        addView(view)
        binding = run {
            // Looks up every child view in turn and reports the first one that is missing
            var missingId = R.id.audio_count
            val audioCount = ViewBindings.findChildViewById<TextView>(view, R.id.audio_count)
            if (audioCount != null) {
                missingId = R.id.ic_folder
                val icFolder = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_folder)
                if (icFolder != null) {
                    missingId = R.id.ic_selected
                    val icSelected = ViewBindings.findChildViewById<View>(view, R.id.ic_selected)
                    if (icSelected != null) {
                        missingId = R.id.title
                        val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                        if (title != null) {
                            missingId = R.id.update_time
                            val updateTime = ViewBindings.findChildViewById<TextView>(view, R.id.update_time)
                            if (updateTime != null) {
                                return@run ItemFolderViewBinding(
                                    view as ConstraintLayout,
                                    audioCount,
                                    icFolder,
                                    icSelected,
                                    title,
                                    updateTime
                                )
                            }
                        }
                    }
                }
            }
            // missingId always holds the id tried last, so the message names the view that came
            // back null.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }

        // Starts as a no-op, so a click before setData never touches an uninitialized lateinit.
        clickListener = {}
        // Reads clickListener and directory at click time, so later setData calls change the
        // target without registering a new listener.
        setOnClickListener { clickListener(directory ?: return@setOnClickListener) }
    }

    fun setData(directory: Directory, currentDirectory: () -> Directory?, onClick: (Directory) -> Unit) {
        this.directory = directory
        binding.apply {
            title.text = directory.name
            audioCount.text = "${directory.songCount}"
            val updateTime = directory.updateTime
            val cal = Calendar.getInstance()
            // updateTime is treated as seconds and scaled to the milliseconds Date expects, for
            // example 1,700,000,000 becomes 1,700,000,000,000.
            val curDate = Date(updateTime * 1000)
            cal.time = curDate
            // Locale.US fixes the digits and separators to a two-digit month and day and a
            // four-digit year, whatever the device locale.
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            updateTime.let {
                val updateTimeOut = sdf.format(curDate)
                this.updateTime.text = updateTimeOut
            }

            // Selection depends on equal paths, not on the same object, so a different Directory
            // instance with the same path still counts as selected.
            val selected = directory.path ==
                    currentDirectory()?.path

            // A selected row shows the check view and a white badge with dark count text; any
            // other row hides the check with GONE, so it takes no space, and uses a translucent
            // badge.
            if (selected) {
                icSelected.visibility = View.VISIBLE
                audioCount.setBackgroundResource(R.drawable.rect_white_corner_27)
                audioCount.setTextColor(ContextCompat.getColor(context, R.color.color_101010))
            } else {
                icSelected.visibility = View.GONE
                audioCount.setBackgroundResource(R.drawable.rect_5ffffff_corner_27)
                audioCount.setTextColor(ContextCompat.getColor(context, R.color.white_alpha_60))
            }

            // Only a path equal to this decoded value gets the ic_folder_all icon; every other
            // path gets ic_folder.
            if (directory.path == StringDecoder.decode("", "")) {
                icFolder.setImageResource(R.drawable.ic_folder_all)
            } else {
                icFolder.setImageResource(R.drawable.ic_folder)

            }
            // Replaced on each bind, so a recycled row calls the latest onClick, not the one from
            // an earlier item.
            this@FolderItemView.clickListener = onClick
            // GONE rather than INVISIBLE, so the date leaves no gap when isShowTime is false.
            this.updateTime.visibility = if (directory.isShowTime) View.VISIBLE else View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
