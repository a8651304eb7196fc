/*
 * Computes the layout of every spread of an edition as one item on a horizontal strip: its
 * rectangle, its padding, the sub-rectangles of its left and right page, and its snapping offsets.
 * calculateAttributes chooses portrait or landscape sizing. It fits each page into the available
 * size with fitIn and scales the result by the zoom factor from zoomForIndex. The leftover
 * container space is then turned into padding. A running `left` coordinate is shared across
 * iterations, so items are laid out strictly in index order and each one starts where the previous
 * item's right padding and the spacing end.
 */
package fi.selbenix.editions.reader.editions.compose.layouts

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Ad
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Back
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Cover
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Spread
import fi.selbenix.editions.reader.editions.compose.ItemLayoutAttributes
import fi.selbenix.editions.reader.editions.compose.Padding
import fi.selbenix.editions.reader.editions.compose.fitIn
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Returns one ItemLayoutAttributes per spread, in the same order as model.spreads. Only the item
 * whose index matches `zoom` is scaled or moved vertically; all other items use factor 1.
 */
fun calculateAttributes(
    containerSize: IntSize,
    spacing: Int,
    model: EditionsReaderModel,
    zoom: AppliedZoom? = null
): List<ItemLayoutAttributes> {
    // A container with zero width or height yields no items rather than fitting pages into an
    // empty area.
    if (containerSize.width == 0 || containerSize.height == 0) {
        return emptyList()
    }
    val isPortraitOrientation = LayoutUtils.isPortrait(containerSize)
    // In landscape a single page is fitted into half of the container width.
    val size = if (isPortraitOrientation) {
        containerSize
    } else {
        IntSize(containerSize.width / 2, containerSize.height)
    }

    // Horizontal start of the current item, including its left padding. map runs eagerly and in
    // order, so each item sees the value written by the previous one.
    var left = 0
    return model.spreads.indices.map { index ->
        val itemZoom = zoomForIndex(index, zoom)
        // Snapping points for the item. Portrait spreads get one per page (two); every other item
        // gets one.
        val offsets: MutableList<Float> = mutableListOf()
        // Both parts stay Rect.Zero for an Ad. A Back sets only leftPart and a Cover sets only
        // rightPart.
        var leftPart = Rect.Zero
        var rightPart = Rect.Zero
        val (rect, padding) = if (isPortraitOrientation) {
            offsets.add(left.toFloat())
            when (val spread = model.spreads[index]) {
                is Ad -> {
                    // In portrait an ad fills the whole container with no padding and ignores
                    // zoom.
                    IntSize(containerSize.width, containerSize.height) to Padding.Zero
                }

                is Back,
                is Cover,
                -> {
                    // The outer branch already matched Back or Cover, so the else arm can only
                    // throw if that branch changes.
                    val page = when (spread) {
                        is Back -> model.edition.page(spread)!!
                        is Cover -> model.edition.page(spread)!!
                        else -> throw IllegalStateException()
                    }
                    val fitSize = fitIn(page.size, size)
                    val fitSizeX = floor(fitSize.width * itemZoom).toInt()
                    val fitSizeY = floor(fitSize.height * itemZoom).toInt()
                    // Leftover width is split with the odd pixel on the right. Example: width 1080
                    // and page 1001 give paddingX 79, so left 39 and right 40. A zoomed page wider
                    // than the container gives a negative value, which is clamped to 0.
                    val paddingX = containerSize.width - fitSizeX
                    val paddingLeft = maxOf(paddingX / 2, 0)
                    val paddingRight = maxOf(paddingX / 2 + paddingX % 2, 0)
                    val paddingY = containerSize.height - fitSizeY
                    val paddingTop = maxOf(paddingY / 2, 0)
                    val paddingBottom = maxOf(paddingY / 2 + paddingY % 2, 0)
                    when (spread) {
                        is Back -> {
                            leftPart = Rect(0f, 0f, fitSizeX.toFloat(), fitSizeY.toFloat())
                            IntSize(fitSizeX, fitSizeY) to Padding(
                                top = paddingTop,
                                bottom = paddingBottom,
                                left = paddingLeft,
                                right = paddingRight,
                            )
                        }

                        is Cover -> {
                            rightPart = Rect(0f, 0f, fitSizeX.toFloat(), fitSizeY.toFloat())
                            IntSize(fitSizeX, fitSizeY) to Padding(
                                top = paddingTop,
                                bottom = paddingBottom,
                                left = paddingLeft,
                                right = paddingRight
                            )
                        }

                        else -> throw IllegalStateException()
                    }
                }

                is Spread -> {
                    // In portrait each page is fitted into the full container, so the combined
                    // width leftX + rightX can be wider than the container and the strip scrolls
                    // across the two pages.
                    val leftPage = model.edition.leftPage(spread)!!
                    val rightPage = model.edition.rightPage(spread)!!
                    val leftSize = fitIn(leftPage.size, size)
                    val rightSize = fitIn(rightPage.size, size)
                    val leftX = floor(leftSize.width * itemZoom).toInt()
                    val leftY = floor(leftSize.height * itemZoom).toInt()
                    val rightX = floor(rightSize.width * itemZoom).toInt()
                    val rightY = floor(rightSize.height * itemZoom).toInt()
                    val fittedX = leftX + rightX
                    val fittedY = max(leftY, rightY)
                    // Each horizontal padding is half the space left beside one page alone.
                    // Example: container 1000 and pages 800 wide give 100 on each side around a
                    // 1600-wide item.
                    val paddingLeftX = containerSize.width - leftX
                    val paddingRightX = containerSize.width - rightX
                    val paddingLeft = maxOf(paddingLeftX / 2, 0)
                    val paddingRight = maxOf(paddingRightX / 2, 0)
                    val paddingLeftY = containerSize.height - leftY
                    val paddingRightY = containerSize.height - rightY
                    // Taking the smaller half lets the taller page decide the vertical padding.
                    // Example: height 2000, leftY 1800 and rightY 1600 give top min(100, 200) =
                    // 100 and bottom 100, and 100 + 1800 + 100 = 2000.
                    val paddingTop = maxOf(minOf(paddingLeftY / 2, paddingRightY / 2), 0)
                    val paddingBottom =
                        maxOf(
                            minOf(
                                paddingLeftY / 2 + paddingLeftY % 2,
                                paddingRightY / 2 + paddingRightY % 2
                            ), 0
                        )

                    // The right page starts after the left page.
                    offsets.add(left.toFloat() + leftX)

                    // The shorter page is centered vertically against the taller one.
                    leftPart = run {
                        // Example: leftY 1600 and rightY 1800 give difference 200, so the left
                        // page spans y 100 to 1700 inside the 1800-high item.
                        val difference = maxOf(rightY - leftY, 0)
                        Rect(0f, floor(difference / 2f), leftX.toFloat(), ceil(difference / 2f) + leftY)
                    }
                    rightPart = run {
                        val difference = maxOf(leftY - rightY, 0)
                        // The right page's rectangle starts at x = leftX, directly after the left
                        // page, in item-local coordinates.
                        Rect(leftX.toFloat(), floor(difference / 2f), leftX + rightX.toFloat(), ceil(difference / 2f) + rightY)
                    }

                    IntSize(fittedX, fittedY) to Padding(
                        top = paddingTop,
                        bottom = paddingBottom,
                        left = paddingLeft,
                        right = paddingRight
                    )
                }
            }
        } else {
            // Landscape items have one snapping point each, even for two-page spreads.
            offsets.add(left.toFloat())

            when (val spread = model.spreads[index]) {
                is Ad -> {
                    IntSize(containerSize.width, containerSize.height) to Padding.Zero
                }

                is Back -> {
                    val page = model.edition.page(spread)!!
                    val fitSize = fitIn(page.size, size)
                    val fitSizeX = floor(fitSize.width * itemZoom).toInt()
                    val fitSizeY = floor(fitSize.height * itemZoom).toInt()
                    // The space is measured against two page widths, the room a full spread would
                    // take, so a single Back or Cover sits where it would sit inside a spread.
                    // Example: width 2000 and page 900 give paddingX 200 and paddingO 100. The
                    // near side gets 100 and the far side gets 2000 - 100 - 900 = 1000.
                    val paddingX = containerSize.width - fitSizeX * 2
                    val paddingO = paddingX / 2
                    val paddingOd = paddingX % 2
                    val paddingLeft = if (paddingO > 0) {
                        containerSize.width - paddingO - fitSizeX + paddingOd
                    } else {
                        containerSize.width - fitSizeX
                    }.coerceAtLeast(0)
                    val paddingRight = if (paddingO > 0) {
                        paddingO
                    } else {
                        0
                    }
                    val paddingY = containerSize.height - fitSizeY
                    val paddingTop = maxOf(paddingY / 2, 0)
                    val paddingBottom = maxOf(paddingY / 2 + paddingY % 2, 0)

                    leftPart = Rect(0f, 0f, fitSizeX.toFloat(), fitSizeY.toFloat())

                    // The two values are swapped here, so the Back page keeps the small padding on
                    // its left and the empty half on its right, like the left page of a spread.
                    IntSize(fitSizeX, fitSizeY) to Padding(
                        top = paddingTop,
                        bottom = paddingBottom,
                        left = paddingRight,
                        right = paddingLeft,
                    )
                }

                is Cover -> {
                    val page = model.edition.page(spread)!!
                    val fitSize = fitIn(page.size, size)
                    val fitSizeX = floor(fitSize.width * itemZoom).toInt()
                    val fitSizeY = floor(fitSize.height * itemZoom).toInt()
                    val paddingX = containerSize.width - fitSizeX * 2
                    val paddingO = paddingX / 2
                    val paddingOd = paddingX % 2
                    val paddingLeft = if (paddingO > 0) {
                        // A Cover is not swapped, so its empty half lies on the left and the page
                        // sits where the right page of a spread would be.
                        containerSize.width - paddingO - fitSizeX + paddingOd
                    } else {
                        containerSize.width - fitSizeX
                    }.coerceAtLeast(0)
                    val paddingRight = if (paddingO > 0) {
                        paddingO
                    } else {
                        0
                    }
                    val paddingY = containerSize.height - fitSizeY
                    val paddingTop = maxOf(paddingY / 2, 0)
                    val paddingBottom = maxOf(paddingY / 2 + paddingY % 2, 0)

                    // Unlike the Spread case, this rectangle starts at the item's own origin.
                    rightPart = Rect(0f, 0f, fitSizeX.toFloat(), fitSizeY.toFloat())

                    IntSize(fitSizeX, fitSizeY) to Padding(
                        top = paddingTop,
                        bottom = paddingBottom,
                        left = paddingLeft,
                        right = paddingRight
                    )
                }

                is Spread -> {
                    val leftPage = model.edition.leftPage(spread)!!
                    val rightPage = model.edition.rightPage(spread)!!
                    val leftSize = fitIn(leftPage.size, size)
                    val rightSize = fitIn(rightPage.size, size)

                    val leftX = floor(leftSize.width * itemZoom).toInt()
                    val rightX = floor(rightSize.width * itemZoom).toInt()
                    val leftY = floor(leftSize.height * itemZoom).toInt()
                    val rightY = floor(rightSize.height * itemZoom).toInt()

                    val fittedX = leftX + rightX
                    val fittedY = max(leftY, rightY)

                    // Each page is padded only against its own half of the container, so the two
                    // pages meet in the middle. Example: width 2000 gives a half of 1000, and
                    // pages 900 wide get 100 on each outer side.
                    val paddingLeftX = maxOf(size.width - leftX, 0)
                    val paddingRightX = maxOf(size.width - rightX, 0)

                    val paddingLeftY = containerSize.height - leftY
                    val paddingRightY = containerSize.height - rightY

                    // The shorter page is centered vertically against the taller one.
                    leftPart = run {
                        val difference = maxOf(rightY - leftY, 0)
                        Rect(0f, floor(difference / 2f), leftX.toFloat(), ceil(difference / 2f) + leftY)
                    }
                    rightPart = run {
                        val difference = maxOf(leftY - rightY, 0)
                        Rect(leftX.toFloat(), floor(difference / 2f), leftX + rightX.toFloat(), ceil(difference / 2f) + rightY)
                    }

                    val paddingTop = maxOf(minOf(paddingLeftY / 2, paddingRightY / 2), 0)
                    val paddingBottom = maxOf(
                        minOf(paddingLeftY / 2 + paddingLeftY % 2, paddingRightY / 2 + paddingRightY % 2),
                        0
                    )
                    val paddingLeft = paddingLeftX
                    val paddingRight = paddingRightX
                    IntSize(fittedX, fittedY) to Padding(
                        top = paddingTop,
                        bottom = paddingBottom,
                        left = paddingLeft,
                        right = paddingRight
                    )
                }
            }
        }

        // The item rectangle is offset by the running `left`. Its vertical position comes from the
        // zoom's yPosition for the zoomed item and from centred padding otherwise. Example:
        // rect.right 1900, padding.right 100 and spacing 16 give the next item left = 2016.
        val attributes = ItemLayoutAttributes(
            index = index,
            rect =
                Rect(
                    left = padding.left.toFloat() + left.toFloat(),
                    top = if (zoom != null && index == zoom.index) {
                        zoom.yPosition
                    } else {
                        padding.top.toFloat()
                    },
                    right =
                        rect.width.toFloat() + (padding.left.toFloat() + left.toFloat()),
                    bottom =
                        rect.height.toFloat() + if (zoom != null && index == zoom.index) {
                            zoom.yPosition
                        } else {
                            padding.top.toFloat()
                        }
                ),
            leftItemRect = leftPart,
            rightItemRect = rightPart,
            padding = padding,
            snappingPoints = offsets,
            ids = model.spreads[index].contentIds,
            zoom = if (zoom != null && zoom.index == index) zoom.zoom else 1.0f,
            isAd = model.spreads[index] is Ad,
        )
        // The next item starts after this item's right padding and the spacing.
        left = (attributes.padding.right + attributes.rect.right + spacing).toInt()
        // The lambda result becomes the element for this index in the returned list.
        attributes
    }
}

/**
 * Returns the zoom factor only for the item the zoom targets, and 1.0 for every other index or
 * when no zoom is applied.
 */
private fun zoomForIndex(index: Int, zoom: AppliedZoom?): Float =
    if (zoom == null) {
        1.0f
    } else {
        if (zoom.index == index) {
            zoom.zoom
        } else {
            1.0f
        }
    }
