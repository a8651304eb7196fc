/*
 * Loads an edition's cover at a requested size, as a Bitmap or raw bytes. Each completion gets a
 * nullable result and a nullable CoverError, and the returned Cancelable calls the request off.
 */
package fi.selbenix.editions

import android.graphics.Bitmap
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable

interface EditionCoverProvider {
    fun coverBitmapForEdition(edition: Edition, size: IntSize, completion: (Bitmap?, CoverError?) -> Unit): Cancelable

    fun coverBytesForEdition(edition: Edition, size: IntSize, completion: (ByteArray?, CoverError?) -> Unit): Cancelable
}
