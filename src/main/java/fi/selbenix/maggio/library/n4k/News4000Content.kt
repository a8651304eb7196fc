/*
 * Defines a closed set of content variants, each wrapping its own payload, so a when over
 * News4000Content can cover every case without an else branch.
 */
package fi.selbenix.maggio.library.n4k

sealed interface News4000Content {
    /**
     * Container carries no data, so one shared object stands for every use.
     */
    data object Container : News4000Content

    data class BannerAd(
        val ad: News4000BannerAd,
    ) : News4000Content

    data class Video(
        val video: News4000Video,
    ) : News4000Content

    data class Html(
        val html: News4000Html,
    ) : News4000Content

    /**
     * Callers may omit tint and capInsets, which then stay null.
     */
    data class Image(
        val source: News4000ImageSource,
        val mode: News4000ImageMode,
        val tint: News4000Color? = null,
        val capInsets: News4000Insets? = null,
    ) : News4000Content

    data class Text(
        val text: News4000Text,
        val verticalAlignment: News4000Alignment,
    ) : News4000Content

    data class Choices(
        val choices: List<News4000Choice>,
    ) : News4000Content

    data class Alternatives(
        val alternatives: List<News4000Alternative>,
    ) : News4000Content
}
