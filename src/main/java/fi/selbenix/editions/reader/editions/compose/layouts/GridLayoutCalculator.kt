/*
 * Lays out the edition's spreads as a grid with a fixed column count for a given view size. Each
 * spread gets a cell rectangle from its slot. Its left and right pages get rectangles inside that
 * cell, fitted to half the cell width and vertically centered. Ads do not advance the slot, and
 * the cover takes only half a cell, shifted into the cell's right half.
 */
package fi.selbenix.editions.reader.editions.compose.layouts

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize

import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.compose.ItemLayoutAttributes
import fi.selbenix.editions.reader.editions.compose.Padding
import fi.selbenix.editions.reader.editions.compose.fitIn

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round

internal fun calculateGridAttributes(
    columns: Int = 2,
    viewSize: IntSize,
    model: EditionsReaderModel,
): List<ItemLayoutAttributes> {
    if (viewSize.width == 0 || viewSize.height == 0) return emptyList()

    val pageSize = model.pageSize
    val margin = round(viewSize.width * 0.02f)
    val itemWidth = floor((viewSize.width.toFloat() - ((columns + 1) * margin)) / columns)
    val pagePageWidth = (itemWidth / 2)
    // Example: width 1000 and 2 columns give margin 20, itemWidth floor(940 / 2) = 470 and a half
    // item of 235. A 300x400 page then gives height floor(235 / 0.75) = 313. Every row uses this
    // height whatever the actual page sizes are.
    val pagePageHeight = floor(pagePageWidth / (pageSize.width.toFloat() / pageSize.height))
    var adAdjust = 0

    return model.spreads.mapIndexed { index, spread ->
        // Page placed at the right edge of the target area, vertically centered
        fun leftItemRect(size: IntSize, bounds: IntSize): Rect {
            val fitted = size.fitIn(size = bounds)
            val verticalPadding = (bounds.height - fitted.height) / 2f
            return Rect(
                left = (bounds.width - fitted.width).toFloat(),
                top = floor(verticalPadding),
                right = bounds.width.toFloat(),
                bottom = ceil(verticalPadding) + fitted.height
            )
        }

        // Page placed at the given horizontal offset, vertically centered
        fun rightItemRect(size: IntSize, bounds: IntSize, x: Int): Rect {
            val fitted = size.fitIn(size = bounds)
            val verticalPadding = (bounds.height - fitted.height) / 2f
            return Rect(
                left = x.toFloat(),
                top = floor(verticalPadding),
                right = (x + fitted.width).toFloat(),
                bottom = ceil(verticalPadding) + fitted.height
            )
        }

        if (spread is EditionsSpreadModel.Ad) {
            // This is counted before the slot below, so an ad shares the slot of the spread before
            // it: Cover, Spread, Ad, Spread get slots 0, 1, 1, 2.
            adAdjust += 1
        }

        val maybeDekke = index - adAdjust
        val y = floor(maybeDekke / columns.toFloat())
        val x = maybeDekke % columns
        // The cover ignores its column and starts half an item in, so it fills the right half of
        // its cell like a right-hand page.
        val rowXOffset =
            if (spread is EditionsSpreadModel.Cover) floor(pagePageWidth)
            else (x * (itemWidth + margin))
        val horizontalOffset = rowXOffset + margin
        // In the example above, row 1 starts at 313 + 2 * 20 = 353.
        val verticalOffset = (pagePageHeight * y) + (margin * (y + 1))

        val rect = when (spread) {
            is EditionsSpreadModel.Cover -> {
                val spreadWidth = ceil(pagePageWidth)

                Rect(
                    left = horizontalOffset,
                    top = verticalOffset,
                    right = horizontalOffset + spreadWidth,
                    bottom = verticalOffset + pagePageHeight
                )
            }

            is EditionsSpreadModel.Back -> {
                val spreadWidth = ceil(pagePageWidth)

                Rect(
                    left = horizontalOffset,
                    top = verticalOffset,
                    right = horizontalOffset + spreadWidth,
                    bottom = verticalOffset + pagePageHeight
                )
            }

            else -> {
                val spreadWidth = itemWidth

                Rect(
                    left = horizontalOffset,
                    top = verticalOffset,
                    right = horizontalOffset + spreadWidth,
                    bottom = verticalOffset + pagePageHeight
                )
            }
        }

        // Each page is fitted into half the cell, rounded down, which is 235x313 in the example.
        val targetSize = IntSize(
            width = floor(itemWidth / 2).toInt(),
            height = pagePageHeight.toInt()
        )

        val leftScaledSize = when (spread) {
            is EditionsSpreadModel.Cover -> Rect.Zero
            is EditionsSpreadModel.Back -> {
                // The !! throws if the edition has no page for this spread.
                val page = model.edition.page(spread)!!
                leftItemRect(page.size, targetSize)
            }

            is EditionsSpreadModel.Spread -> {
                val leftPage = model.edition.leftPage(spread)!!
                leftItemRect(leftPage.size, targetSize)
            }

            is EditionsSpreadModel.Ad -> Rect.Zero
        }
        val rightScaledSize = when (spread) {
            is EditionsSpreadModel.Cover -> {
                val coverPage = model.edition.page(spread)!!
                rightItemRect(coverPage.size, targetSize, 0)
            }

            is EditionsSpreadModel.Back -> Rect.Zero
            is EditionsSpreadModel.Spread -> {
                val rightPage = model.edition.rightPage(spread)!!
                // The right page starts where the left half ends.
                rightItemRect(rightPage.size, targetSize, targetSize.width)
            }

            is EditionsSpreadModel.Ad -> Rect.Zero
        }

        ItemLayoutAttributes(
            index = index,
            rect = rect,
            leftItemRect = leftScaledSize,
            rightItemRect = rightScaledSize,
            padding = Padding.Zero,
            snappingPoints = emptyList(),
            ids = spread.contentIds,
            zoom = 1f,
            isAd = spread is EditionsSpreadModel.Ad
        )
    }
}
