/*
 * Text view that fixes its line breaking and hyphenation settings at construction time.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view with balanced line breaking and no hyphenation.
 */
class BalancedTextView : AppCompatTextView {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super constructor in each generated constructor, so these values override any
     * set through XML attributes or styles.
     */
    init {
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        breakStrategy = Layout.BREAK_STRATEGY_BALANCED
    }
}
