/*
 * Carries an article's publisher id as a Parcelable so it can travel in Android parcels; it can be
 * built from the id or from either feed article type.
 */
package fi.selbenix.maggio.library.news

import android.os.Parcel
import android.os.Parcelable

data class NewsArticleIdentification(
    val publisherId: String
) : Parcelable {
    constructor(article: NewsSectionFeedArticle) : this(article.publisherId)
    constructor(article: NewsArticleFeedArticle) : this(article.publisherId)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publisherId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NewsArticleIdentification> {
        override fun createFromParcel(parcel: Parcel): NewsArticleIdentification {
            // The non-null assertion throws if the parcel holds null at this position.
            return NewsArticleIdentification(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NewsArticleIdentification?> {
            return arrayOfNulls(size)
        }
    }
}
