package fi.selbenix.maggio.library.n4k

/**
 * A view in the News4000 layout tree.
 */
data class News4000View(
    /** Frame of the view. */
    val frame: News4000Rect,
    /** The content of this view. */
    val content: News4000Content,
    /** Optional identifier. */
    val id: String? = null,
    /** Optional content size. */
    val contentSize: News4000Size? = null,
    /** Background color for the view. */
    val backgroundColor: News4000Color? = null,
    /** Border color. */
    val borderColor: News4000Color? = null,
    /** Border width. */
    val borderWidth: News4000Measurement? = null,
    /** Corner radius. */
    val cornerRadius: News4000Measurement? = null,
    /** Shadow configuration. */
    val shadow: News4000Shadow? = null,
    /** Gradient for background fill. */
    val gradient: News4000Gradient? = null,
    /** Whether the view supports horizontal scrolling. */
    val horizontalScrollEnabled: Boolean = false,
    /** Sticky positioning. */
    val sticky: News4000Sticky? = null,
    /** Tap targets for interactivity. */
    val tapTargets: List<News4000TapTarget> = emptyList(),
    /** A11y label. */
    val accessibilityLabel: String? = null,
    /** A11y value. */
    val accessibilityValue: String? = null,
    /** Child views. */
    val subviews: List<News4000View> = emptyList(),
)
