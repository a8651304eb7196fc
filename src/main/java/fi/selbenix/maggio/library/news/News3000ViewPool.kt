package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.n3k.LayoutPoint

// Where a gradient's start or end point stands in the unit square of its view: (0, 0) is the
// top left corner, (1, 1) the bottom right one and 0.5 the middle of a side.

fun LayoutPoint.isTopLeft(): Boolean = x == 0.0 && y == 0.0

fun LayoutPoint.isTop(): Boolean = x == 0.5 && y == 0.0

fun LayoutPoint.isTopRight(): Boolean = x == 1.0 && y == 0.0

fun LayoutPoint.isLeft(): Boolean = x == 0.0 && y == 0.5

fun LayoutPoint.isRight(): Boolean = x == 1.0 && y == 0.5

fun LayoutPoint.isBottomLeft(): Boolean = x == 0.0 && y == 1.0

fun LayoutPoint.isBottom(): Boolean = x == 0.5 && y == 1.0

fun LayoutPoint.isBottomRight(): Boolean = x == 1.0 && y == 1.0
