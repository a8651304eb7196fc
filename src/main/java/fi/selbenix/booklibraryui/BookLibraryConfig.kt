/*
 * Holds book library settings parsed by Gson under the SerializedName keys; each top-level field
 * is nullable, so an absent key leaves it null.
 */
package fi.selbenix.booklibraryui

import com.google.gson.annotations.SerializedName
import java.net.URL

data class BookLibraryConfig(

        @SerializedName("extra_categories") val extraCategories: List<Category>?,

        @SerializedName("widevine_license_url") val licenseUrl: URL?,

        @SerializedName("books_review_prompt")  val reviewPrompt: ReviewPrompt?,

        @SerializedName("books_search") val searchConfig: SearchConfig?
) {

    /**
     * One extra category; BookLibraryCategories shows it by displayName and uses name as both its
     * book list and composition name.
     */
    data class Category(
            @SerializedName("display_name") val displayName: String,
            @SerializedName("name") val name: String
    )

    /**
     * The raw thresholds stay nullable for parsing, and the public getters below turn a missing
     * value into 0.
     */
    data class ReviewPrompt(
            @SerializedName("minimum_books_read") private val _minimumBooksRead: Int?,
            @SerializedName("minimum_days_as_user") private val _minimumDaysAsUser: Int?,
            @SerializedName("minimumDaysBetweenPrompts") private val _minimumDaysBetweenPrompts: Int?
    ) {
            val minimumBooksRead: Int
                get() = _minimumBooksRead ?: 0

            val minimumDaysAsUser: Int
                get() = _minimumDaysAsUser ?: 0

            val minimumDaysBetweenPrompts: Int
                get() = _minimumDaysBetweenPrompts ?: 0
    }
}
