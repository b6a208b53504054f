/*
 * Holds the feedback screen's settings as vals taken from a Builder when the config is
 * constructed. The Builder starts from defaults: black title, text and icon tint, a gray hint, a
 * white background, photoMaxCount 0 and reasons enabled. Each chained setter changes one field and
 * returns the same builder, and build() makes the config from whatever the builder holds at that
 * moment.
 */
package app.config

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import dev.android.player.app.business.feedback.ReasonType
import feedbackstyle.ReasonColorState

/** How the feedback screen looks and what it offers, made with [Builder]. */
class FeedbackConfig(builder: Builder) {
    val iconRes: Int = builder.iconRes
    val iconTint: Int = builder.iconTint
    val titleColor: Int = builder.titleColor
    val textColor: Int = builder.textColor
    val hintColor: Int = builder.hintColor
    val backgroundColor: Int = builder.backgroundColor
    val submitEnabledColor: Int = builder.submitEnabledColor
    val submitDisabledColor: Int = builder.submitDisabledColor
    val submitBackground: Drawable? = builder.submitBackground
    val decoration: RecyclerView.ItemDecoration? = builder.decoration
    /**
     * Turning reasons off wins over any added types: with enableReason false the config has an
     * empty list, even after addReasonTypes.
     */
    val reasons: List<ReasonType> = if (builder.enableReason) builder.reasons else emptyList()
    val photoMaxCount: Int = builder.photoMaxCount
    val requireValidSubmit: Boolean = builder.requireValidSubmit
    val authority: String? = builder.authority
    val positiveText: String? = builder.positiveText
    val reasonColors: ReasonColorState? = builder.reasonColors
    val photoNumberColor: Int = builder.photoNumberColor
    val divideColor: Int = builder.divideColor
    val errorBackground: Drawable? = builder.errorBackground

    /**
     * Fields with no setter below are set by assigning the var directly. These are
     * backgroundColor, the two submit colors, submitBackground, decoration, requireValidSubmit and
     * authority.
     */
    class Builder {
        var iconRes: Int = 0
        var iconTint: Int = Color.BLACK
        var titleColor: Int = Color.BLACK
        var textColor: Int = Color.BLACK
        var hintColor: Int = Color.GRAY
        var backgroundColor: Int = Color.WHITE
        var submitEnabledColor: Int = Color.WHITE
        var submitDisabledColor: Int = Color.LTGRAY
        var submitBackground: Drawable? = null
        var decoration: RecyclerView.ItemDecoration? = null
        var reasons: ArrayList<ReasonType> = ArrayList()
        var enableReason: Boolean = true
        var photoMaxCount: Int = 0
        var requireValidSubmit: Boolean = false
        var authority: String? = null
        var positiveText: String? = null
        var reasonColors: ReasonColorState? = null
        var photoNumberColor: Int = Color.GRAY
        var divideColor: Int = Color.LTGRAY
        var errorBackground: Drawable? = null

        fun setPositiveText(text: String) = apply { positiveText = text }
        /**
         * Several setter names differ from the field they set. This one sets iconRes,
         * setTextHeaderCategory sets titleColor, setTextDenyEdit sets textColor and
         * setTextColorMapEmoji sets iconTint.
         */
        fun setDrawableLeftTopCorner(res: Int) = apply { iconRes = res }
        fun setMaxPhotos(count: Int) = apply { photoMaxCount = count }
        fun setEnableReason(enable: Boolean) = apply { enableReason = enable }
        /**
         * Appends, so repeated calls add up and keep duplicates.
         */
        fun addReasonTypes(types: ArrayList<ReasonType>) = apply { reasons.addAll(types) }
        fun setTextHeaderCategory(color: Int) = apply { titleColor = color }
        fun setColorStateSheet(colors: ReasonColorState) = apply { reasonColors = colors }
        fun setTextNumberPhoto(color: Int) = apply { photoNumberColor = color }
        fun setTextHintTextView(color: Int) = apply { hintColor = color }
        fun setTextDenyEdit(color: Int) = apply { textColor = color }
        fun setDivideColor(color: Int) = apply { divideColor = color }
        fun setTextColorMapEmoji(color: Int) = apply { iconTint = color }
        /**
         * Accepts null, which clears a background set earlier.
         */
        fun setBackgroundErrorTextView(drawable: Drawable?) = apply { errorBackground = drawable }
        fun build() = FeedbackConfig(this)
    }
}
