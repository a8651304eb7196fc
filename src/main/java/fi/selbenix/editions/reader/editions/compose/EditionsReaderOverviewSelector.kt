/*
 * Draws a two-segment toggle between the pages grid and a caller-supplied overview. Taps are
 * reported through onOverviewSelected, with true meaning the overview segment. A pointer handler
 * on the whole row sees each gesture in the Initial pass, before the segments do. When a
 * long-press callback is given and the press lands on the pages half, it plays haptic feedback and
 * calls the callback once the press outlasts the long-press timeout.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fi.selbenix.editions.R

/**
 * These are the container colours for the selected and unselected segments; text and icons stay
 * white in both states.
 */
private val ACTIVE_SEGMENT = Color(0xFF636366)
private val INACTIVE_SEGMENT = Color(0x3D767680)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun EditionsReaderOverviewSelector(
    overviewSelected: Boolean,
    overviewTitle: String,
    overviewIcon: Painter,
    onOverviewSelected: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onLongPressPages: (() -> Unit)? = null
) {
    val hapticFeedback = LocalHapticFeedback.current
    // pointerInput(Unit) is never restarted on recomposition, so the gesture loop reads the
    // callback through this state to always get the latest one, including a switch to null.
    val currentOnLongPressPages by rememberUpdatedState(onLongPressPages)

    // Index 0 is pages and index 1 is the overview; the selection test and the click result below
    // both rely on this order.
    val elements = listOf(
        stringResource(R.string.reader_overview_pages) to painterResource(R.drawable.ic_editions_reader_grid),
        overviewTitle to overviewIcon,
    )

    val style = SegmentedButtonDefaults.colors(
        activeContainerColor = ACTIVE_SEGMENT,
        activeContentColor = Color.White,
        activeBorderColor = Color.Transparent,
        inactiveContainerColor = INACTIVE_SEGMENT,
        inactiveContentColor = Color.White,
        inactiveBorderColor = Color.Transparent
    )

    val layoutDirection = LocalLayoutDirection.current

    SingleChoiceSegmentedButtonRow(
        modifier = modifier
            .testTag("reader.overview")
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The Initial pass runs parent-first and ignores prior consumption, so this
                    // handler sees every press before the segment buttons react.
                    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    val onLongPress = currentOnLongPressPages

                    // For a 200-wide row, LTR x=60 is below 100, so it hits pages. In RTL the
                    // pages segment sits on the right, so x=150 (at least 100) is the pages side.
                    val tappedLeftSide = if (layoutDirection == LayoutDirection.Ltr) {
                        down.position.x < size.width / 2
                    } else {
                        down.position.x >= size.width / 2
                    }

                    // Presses with no callback, or on the overview half, are left untouched so the
                    // segment's normal click still handles them.
                    if (onLongPress == null || !tappedLeftSide) {
                        return@awaitEachGesture
                    }

                    // This yields true if the pointer lifts or is cancelled before the timeout,
                    // and null if it is still held, which counts as a long press.
                    val endedEarly = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                        waitForUpOrCancellation(PointerEventPass.Initial)
                        true
                    }
                    if (endedEarly == true) {
                        return@awaitEachGesture
                    }

                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongPress()
                    // Consume the rest of the gesture until every pointer is released.
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        event.changes.forEach { it.consume() }
                        if (event.changes.all { !it.pressed }) break
                    }
                }
            },
        space = 0.dp
    ) {
        elements.forEachIndexed { index, (title, painter) ->
            val selected = index == 1 == overviewSelected
            SegmentedButton(
                selected = selected,
                onClick = { onOverviewSelected(index == 1) },
                shape = SegmentedButtonDefaults.itemShape(index = index, count = elements.size),
                colors = style,
                icon = {
                    Icon(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                label = {
                    Text(text = title, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
            )
        }
    }
}
