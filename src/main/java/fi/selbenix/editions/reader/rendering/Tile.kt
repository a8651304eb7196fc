/*
 * Pairs a bitmap with the rectangle it covers.
 */
package fi.selbenix.editions.reader.rendering

import android.graphics.Bitmap
import android.graphics.Rect

data class Tile(val bitmap: Bitmap, val rect: Rect)
