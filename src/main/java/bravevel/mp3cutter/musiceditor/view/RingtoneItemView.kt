/*
 * Builds a settings-style row from item_ringtone_item, with an icon in a tinted frame, a title, an
 * optional summary and an optional arrow. The constructor inflates the layout and requires each
 * child in turn. If any child is missing, it throws an exception naming the first one; otherwise
 * it installs a click listener built with this view. setData stores the item and callback in
 * public fields and fills every view from the item. setIcon, setSummary, setTitle and
 * setArrowVisible then change single parts.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import views.ViewFinder
import u4.RingtoneItemClickListener
import app.ringtone.RingtoneViewModel.ListItemData
import y3.RingtoneItemBinding

class RingtoneItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RelativeLayout(context, attrs) {

    /**
     * Set once in init from the inflated root and the five children handed to RingtoneItemBinding.
     */
    val binding: RingtoneItemBinding

    /**
     * A no-op default, so the field holds a callable value before setData runs.
     */
    var onClick: (ListItemData) -> Unit = { _ -> }
    /**
     * Null until setData is first called.
     */
    var item: ListItemData? = null


    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }

    init {
        // The layout is inflated with attachToRoot false and then added by hand, so its root
        // becomes the one child of this RelativeLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.item_ringtone_item, this, false)
        addView(view)

        // Look up each child view; the id of the first missing one goes into the error
        var missingId = R.id.icon_frame
        var result: RingtoneItemBinding? = null
        val iconFrame = ViewFinder.a(R.id.icon_frame, view) as FrameLayout?
        if (iconFrame != null) {
            missingId = R.id.iv_arrow
            val ivArrow = ViewFinder.a(R.id.iv_arrow, view) as ImageView?
            if (ivArrow != null) {
                missingId = R.id.iv_icon
                val ivIcon = ViewFinder.a(R.id.iv_icon, view) as ImageView?
                if (ivIcon != null) {
                    missingId = R.id.text_container
                    // text_container is only required to exist; it is not passed into the binding.
                    if ((ViewFinder.a(R.id.text_container, view) as LinearLayout?) != null) {
                        missingId = R.id.tv_summary
                        val tvSummary = ViewFinder.a(R.id.tv_summary, view) as TextView?
                        if (tvSummary != null) {
                            missingId = R.id.tv_title
                            val tvTitle = ViewFinder.a(R.id.tv_title, view) as TextView?
                            if (tvTitle != null) {
                                // The cast requires the layout's root to be a RelativeLayout, else
                                // a ClassCastException is thrown.
                                result = RingtoneItemBinding(view as RelativeLayout, iconFrame, ivArrow, ivIcon, tvSummary, tvTitle)
                            }
                        }
                    }
                }
            }
        }
        // If a lookup fails, result stays null and missingId still holds that view's id; for
        // example, a missing tv_summary puts its resource name into the exception message.
        binding = result
            ?: throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(missingId))
        // The listener is set only after binding exists, so it never sees a half-built row.
        setOnClickListener(RingtoneItemClickListener(this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * A later setData call overwrites this with data.showArrow.
     */
    fun setArrowVisible(isVisible: Boolean) {
        binding.ivArrow.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setData(data: ListItemData, onClick: (ListItemData) -> Unit) {
        this.item = data
        this.onClick = onClick
        binding.ivIcon.setImageResource(data.iconRes)
        // Pick the icon background by entry type
        binding.iconFrame.background = androidx.core.content.ContextCompat.getDrawable(
            context,
            when (data.type) {
                // Types 1, 2 and 4 each get their own background; any other value, such as 0 or 3,
                // falls back to the setting background.
                1 -> R.drawable.shape_ringtone_icon_background
                2 -> R.drawable.shape_notification_icon_background
                4 -> R.drawable.shape_alarm_icon_background
                else -> R.drawable.shape_setting_icon_background
            }
        )
        binding.tvTitle.text = data.title
        binding.tvSummary.apply {
            text = data.summary
            // The check reads the text after it is assigned, so an empty summary hides the line
            // and frees its space.
            visibility = if (text.isNotEmpty()) VISIBLE else GONE
        }
        // This replaces any earlier setArrowVisible choice.
        binding.ivArrow.visibility = if (data.showArrow) View.VISIBLE else View.GONE
    }

    fun setIcon(i: Int) {
        binding.ivIcon.setImageResource(i)
    }

    fun setSummary(summary: String) {
        binding.tvSummary.apply {
            this.text = summary
            // Same rule as setData: an empty string hides the summary.
            visibility = if (summary.isNotEmpty()) VISIBLE else GONE
        }
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }
}
