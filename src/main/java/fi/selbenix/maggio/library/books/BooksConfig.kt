/*
 * Holds a books configuration as Gson-bound data classes: each property is read from the JSON key
 * in its SerializedName, and the color fields go through the named deserializers. Nested blocks
 * cover fonts, the detail view and podcast series. Text entries name a font by key, and
 * Text.resolvedFont passes that key to Fonts.resolve, which returns the configured font name. Only
 * parsed values are kept, so the config just has to be parsed before any font is resolved.
 */
package fi.selbenix.maggio.library.books

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.ColorGroupDeserializer
import fi.selbenix.maggio.library.io.ColorIntDeserializer

/**
 * Every property is nullable, so a key missing from the JSON leaves null and callers must supply
 * their own default. For each color field, Gson uses the JsonAdapter class in place of its default
 * handling, giving an Int for tint and separator and a ColorGroup for the rest.
 */
data class BooksConfig(
    @SerializedName("tint_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val tintColor: Int?,

    @SerializedName("separator_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val separatorColor: Int?,

    @SerializedName("background_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val backgroundColor: ColorGroup?,

    @SerializedName("foreground_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val foregroundColor: ColorGroup?,

    @SerializedName("secondary_foreground_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val secondaryForegroundColor: ColorGroup?,

    @SerializedName("light_gray_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val lightGrayColor: ColorGroup?,

    @SerializedName("dark_gray_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val darkGrayColor: ColorGroup?,

    @SerializedName("font_accessor")
    val fonts: Fonts?,

    @SerializedName("details")
    val detailView: DetailView?,

    @SerializedName("podcasts")
    val podcasts: Podcasts?,

    @SerializedName("cover_corner_radius_ratio")
    val coverCornerRadiusRatio: Int?,

    @SerializedName("content_compositions")
    val contentCompositions: List<String>?,

    @SerializedName("enable_sync_by_default")
    val enableSyncByDefault: Boolean?
) {
    /**
     * Gson fills these fields by reflection, so font can still be null at runtime despite its
     * non-null type, which is why resolvedFont widens it to String? before checking. For example,
     * font "boldBody" with size 14 resolves to whatever Fonts.boldBody holds.
     */
    data class Text(
        @SerializedName("font")
        val font: String,

        @SerializedName("size")
        val size: Int
    ) {
        /**
         * Returns null whenever no Fonts block or no font name was configured. Otherwise the lookup
         * of this font name is handed to Fonts.
         */
        fun resolvedFont(fonts: Fonts?) =
            (font as String?)?.let { name -> fonts?.resolve(name) }
    }

    /**
     * Maps thirteen font roles to configured font names. A role left out of the JSON stays null,
     * and resolve then returns null, just as it does for an unknown key such as "heading".
     */
    data class Fonts(
        @SerializedName("lightTitle")
        val lightTitle: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("mediumTitle")
        val mediumTitle: String?,
        @SerializedName("semiboldTitle")
        val semiboldTitle: String?,
        @SerializedName("boldTitle")
        val boldTitle: String?,

        @SerializedName("lightBody")
        val lightBody: String?,
        @SerializedName("body")
        val body: String?,
        @SerializedName("boldBody")
        val boldBody: String?,
        @SerializedName("italicBody")
        val italicBody: String?,

        @SerializedName("secondary")
        val secondary: String?,
        @SerializedName("secondaryBold")
        val secondaryBold: String?,

        @SerializedName("time")
        val time: String?,
        @SerializedName("boldTime")
        val boldTime: String?
    ) {
        /** The font name configured under the key font (one of the constants below), or null. */
        fun resolve(font: String): String? = when (font) {
            LIGHT_TITLE -> lightTitle
            TITLE -> title
            MEDIUM_TITLE -> mediumTitle
            SEMIBOLD_TITLE -> semiboldTitle
            BOLD_TITLE -> boldTitle
            LIGHT_BODY -> lightBody
            BODY -> body
            BOLD_BODY -> boldBody
            ITALIC_BODY -> italicBody
            SECONDARY -> secondary
            SECONDARY_BOLD -> secondaryBold
            TIME -> time
            BOLD_TIME -> boldTime
            else -> null
        }

        /**
         * Each constant equals the SerializedName of the property that resolve selects for it, so
         * one spelling serves both as the JSON key and as a Text.font value.
         */
        companion object {
            const val LIGHT_TITLE = "lightTitle"
            const val TITLE = "title"
            const val MEDIUM_TITLE = "mediumTitle"
            const val SEMIBOLD_TITLE = "semiboldTitle"
            const val BOLD_TITLE = "boldTitle"

            const val LIGHT_BODY = "lightBody"
            const val BODY = "body"
            const val BOLD_BODY = "boldBody"
            const val ITALIC_BODY = "italicBody"

            const val SECONDARY = "secondary"
            const val SECONDARY_BOLD = "secondaryBold"

            const val TIME = "time"
            const val BOLD_TIME = "boldTime"
        }
    }

    /**
     * Covers the book detail view, where every setting is optional. Each Text's font key is looked
     * up through resolvedFont, using a Fonts block passed in by the caller.
     */
    data class DetailView(
        @SerializedName("show_blurred_background")
        val showBlurredBackground: Boolean?,

        @SerializedName("default_cover_width")
        val defaultCoverWidth: Int?,

        @SerializedName("default_cover_height")
        val defaultCoverHeight: Int?,

        @SerializedName("title")
        val title: Text?,

        @SerializedName("secondary_title")
        val secondaryTitle: Text?,

        @SerializedName("description")
        val description: Text?,

        @SerializedName("metadata_title")
        val metadataTitle: Text?,

        @SerializedName("metadata_value")
        val metadataValue: Text?
    )

    /**
     * Wraps the optional series block, so reading an episode style takes two null-safe steps, as
     * in podcasts?.series?.episodeTitle.
     */
    data class Podcasts(
        @SerializedName("series")
        val series: Series?
    ) {
        /**
         * Holds the Text styles for an episode's title and description, which resolve their fonts
         * the same way as those in DetailView.
         */
        data class Series(
            @SerializedName("episode_title")
            val episodeTitle: Text?,

            @SerializedName("episode_description")
            val episodeDescription: Text?
        )
    }
}
