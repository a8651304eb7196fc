// Reaches the animation's internal state the way Animatable's own clamping does.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fi.selbenix.booklibraryui.fragments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.updateState
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Optional
import kotlin.Unit
import kotlin.jvm.internal.Ref

/**
 * Holds three captured values whose types depend on classId: fragment, metadata and view binding
 * for id 0, or, for every other id, an Animatable, its end state and a shared flag that records
 * clamping.
 */
class BookDetailsFragmentLambda34(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            // Passes the captured fragment, metadata and binding along with an Optional to
            // BookDetailsFragment.onOptionalBinding.
            0 -> BookDetailsFragment.onOptionalBinding(
                first as BookDetailsFragment,
                second as Metadata,
                third as BooklibraryuiFragmentBookDetailsBinding,
                p1 as Optional<*>,
            )
            else -> {
                val animatable = first as Animatable<Any?, AnimationVector>
                val endState = second as AnimationState<Any?, AnimationVector>
                val clampingNeeded = third as Ref.BooleanRef
                val scope = p1 as AnimationScope<Any?, AnimationVector>
                // Copies the scope's current progress into the Animatable's internal state first,
                // so the bounds check below sees the latest value.
                scope.updateState(animatable.internalState)
                val currentValue = scope.value
                // clampToBounds keeps a value that lies within the Animatable's bounds; for
                // example, bounds 0f..1f turn 1.2f into 1f and leave 0.5f unchanged.
                val clampedValue = animatable.clampToBounds(currentValue)
                // When the value has left the bounds, both the Animatable and the end state are
                // pinned to the bound, the animation is cancelled, and the flag is set so the
                // caller can tell it ended by clamping.
                if (clampedValue != currentValue) {
                    animatable.internalState.value = clampedValue
                    endState.value = clampedValue
                    scope.cancelAnimation()
                    clampingNeeded.element = true
                }
                kotlin.Unit
            }
        }
}
