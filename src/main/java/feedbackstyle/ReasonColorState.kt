package feedbackstyle

/** Colours of a reason chip: background and text, unselected and selected. */
data class ReasonColorState(
    val normalBackground: Int,
    val selectedBackground: Int,
    val normalText: Int,
    val selectedText: Int
)
