/*
 * Describes one edition as pages, articles and settings, and resolves spread models (cover, back,
 * two-page spread, ad) into the Page objects they show. Page lookups go through an id map built
 * from the pages list. Every spread accessor funnels into page(uuid), so an unknown id is reported
 * in one place. The edition is also Parcelable: pages are written as parcelables and articles
 * inline, and createFromParcel rebuilds the whole object in the same order.
 */
package fi.selbenix.editions.reader.editions

import android.os.Parcel
import android.os.Parcelable
import fi.selbenix.common.Assertions.fail
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Back
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Cover
import fi.selbenix.editions.reader.editions.EditionsSpreadModel.Spread
import java.util.UUID

data class LegacyEdition(
    val id: String,
    val title: String,
    val productName: String,
    val productTag: String,
    val pages: List<Page>,
    val adSlotName: String?,
    val articles: List<LegacyArticle>,
    val maxZoomFactor: Float,
) : Parcelable {

    /**
     * Built in the constructor, so an instance from createFromParcel gets it rebuilt rather than
     * parcelled. If page ids repeat, associateBy keeps the last page for that id. It is not a
     * constructor property, so data-class equality ignores it.
     */
    private val pagesById: Map<UUID, Page> = pages.associateBy { it.id }

    fun page(cover: Cover): Page? {
        return page(cover.pageId)
    }

    fun page(back: Back): Page? {
        return page(back.pageId)
    }

    fun rightPage(spread: Spread): Page? {
        return page(spread.rightPageId)
    }

    fun leftPage(spread: Spread): Page? {
        return page(spread.leftPageId)
    }

    /**
     * A cover or back yields its single page, a spread its left page, and an ad yields no page.
     */
    fun leftPage(editionsSpreadModel: EditionsSpreadModel): Page? {
        return when (editionsSpreadModel) {
            is Cover -> page(editionsSpreadModel)
            is Back -> page(editionsSpreadModel)
            is Spread -> leftPage(editionsSpreadModel)
            is EditionsSpreadModel.Ad -> null
        }
    }

    /**
     * A missing id is passed to fail with the edition id, and the method then returns null.
     */
    fun page(uuid: UUID): Page? {
        return pagesById[uuid] ?: run {
            fail("Page $uuid not found in edition $id")
            return null
        }
    }

    /**
     * Same mapping as leftPage(EditionsSpreadModel). For a spread, the bookmark is taken on the
     * left page.
     */
    fun pageForBookmark(editionsSpreadModel: EditionsSpreadModel): Page? {
        return when (editionsSpreadModel) {
            is Cover -> page(editionsSpreadModel)
            is Back -> page(editionsSpreadModel)
            is Spread -> leftPage(editionsSpreadModel)
            is EditionsSpreadModel.Ad -> null
        }
    }

    /**
     * Only a Spread has a right page. Cover, back and ad all give null.
     */
    fun rightPage(editionsSpreadModel: EditionsSpreadModel): Page? {
        return when (editionsSpreadModel) {
            is Cover -> null
            is Back -> null
            is Spread -> rightPage(editionsSpreadModel)
            is EditionsSpreadModel.Ad -> null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Pages go through writeParcelable, which also stores their class. Articles are written inline
     * with their own writeToParcel, so createFromParcel must read them back through
     * LegacyArticle.createFromParcel, not readParcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(productName)
        parcel.writeString(productTag)
        parcel.writeInt(pages.size)
        pages.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(adSlotName)
        parcel.writeInt(articles.size)
        articles.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeFloat(maxZoomFactor)
    }

    companion object CREATOR : Parcelable.Creator<LegacyEdition> {

        /**
         * Reads fields in exactly the order writeToParcel wrote them. Each page is read with this
         * class's loader and asserted non-null.
         */
        override fun createFromParcel(parcel: Parcel): LegacyEdition {
            return LegacyEdition(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    (0 until size).map { parcel.readParcelable<Page>(LegacyEdition::class.java.classLoader)!! }
                },
                parcel.readString(),
                parcel.readInt().let { size ->
                    (0 until size).map { LegacyArticle.createFromParcel(parcel) }
                },
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<LegacyEdition?> {
            return arrayOfNulls(size)
        }
    }
}
