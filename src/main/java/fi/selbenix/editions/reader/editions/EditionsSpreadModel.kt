/*
 * Defines the kinds of spread the reader shows. Each kind carries the page ids it displays or, for
 * an ad, the ad itself, plus an id that defaults to a random UUID. Every derived property switches
 * exhaustively on the subtype, so a new subtype needs a branch in each when. aspectRatio gets page
 * sizes from the caller by id.
 */
package fi.selbenix.editions.reader.editions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * Because id defaults to randomUUID, two spreads built from the same pages without an explicit id
 * get different ids.
 */
sealed class EditionsSpreadModel(open val id: UUID = UUID.randomUUID()) : Parcelable {
    @Parcelize
    class Cover @JvmOverloads constructor(val pageId: UUID, override val id: UUID = UUID.randomUUID()) : EditionsSpreadModel(id)

    @Parcelize
    class Spread @JvmOverloads constructor(
        val leftPageId: UUID,
        val rightPageId: UUID,
        override val id: UUID = UUID.randomUUID(),
    ) : EditionsSpreadModel(id)

    @Parcelize
    class Back @JvmOverloads constructor(val pageId: UUID, override val id: UUID = UUID.randomUUID()) : EditionsSpreadModel(id)

    @Parcelize
    class Ad @JvmOverloads constructor(val ad: EditionsAd, override val id: UUID = UUID.randomUUID()) : EditionsSpreadModel(id)

    val isAd: Boolean
        get() = this is Ad

    val isDynamicAd: Boolean
        get() = this is Ad && ad is EditionsAd.Dynamic

    val isZoomable: Boolean
        get() = when (this) {
            is Back,
            is Cover,
            is Spread,
            -> true
            is Ad -> false
        }

    /**
     * These counts match the positions each subtype takes in EditionsReaderModel's index
     * conversion.
     */
    val numItems: Int
        get() = when (this) {
            is Back -> 1
            is Cover -> 1
            is Spread -> 2
            is Ad -> 1
        }

    /**
     * An Ad has no page, so its own spread id is returned in place of a page id.
     */
    val contentIds: List<UUID>
        get() = when (this) {
            is Back -> listOf(pageId)
            is Cover -> listOf(pageId)
            is Spread -> listOf(leftPageId, rightPageId)
            is Ad -> listOf(id)
        }

    /**
     * Cover and Back double the page width unless singlePageMode is set. A Spread always doubles
     * the left page's width and never reads the right page. For example, a 600x1000 page in
     * two-page mode gives 1.2. An Ad returns NaN, so callers must handle that value.
     */
    fun aspectRatio(singlePageMode: Boolean, page: (UUID) -> Page): Float {
        return when (this) {
            is Back -> {
                val size = page(pageId).size
                val width = if (singlePageMode) size.width else size.width * 2

                width / size.height.toFloat()
            }
            is Cover -> {
                val size = page(pageId).size
                val width = if (singlePageMode) size.width else size.width * 2

                width / size.height.toFloat()
            }
            is Spread -> {
                val size = page(leftPageId).size
                val width = size.width * 2

                width / size.height.toFloat()
            }
            is Ad -> Float.NaN
        }
    }
}
