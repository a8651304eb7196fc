package fi.selbenix.maggio.library.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where the user came from when a section, article or link was opened. It decides the top bar's
 * title and is reported with analytics events.
 */
sealed class NavigationSource : Parcelable {
    /** A section front, by its name. */
    @Parcelize
    data class SectionFront(val name: String?) : NavigationSource()

    /** A link in an article, with the article's title. */
    @Parcelize
    data class Article(val articleTitle: String?) : NavigationSource()

    /** A push notification, with its payload. */
    @Parcelize
    data class PushNotification(val data: Map<String, String>) : NavigationSource()

    /** A universal link, by its URL. */
    @Parcelize
    data class UniversalLink(val url: String) : NavigationSource()

    @Parcelize
    data object Editions : NavigationSource()

    @Parcelize
    data object AppNavigation : NavigationSource()

    @Parcelize
    data object BackButton : NavigationSource()

    /** The name reported to analytics. */
    fun stringRepresentation(): String =
        when (this) {
            is SectionFront -> "SectionFront"
            is Article -> "Article"
            is PushNotification -> "PushNotification"
            is UniversalLink -> "UniversalLink"
            Editions -> "Editions"
            AppNavigation -> "AppNavigation"
            BackButton -> "BackButton"
        }
}
