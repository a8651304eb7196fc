package fi.selbenix.maggio.library.news

import androidx.fragment.app.f0

import fi.selbenix.maggio.library.n4k.News4000Bundle
import fi.selbenix.maggio.library.n4k.News4000Fragment
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

object SectionFrontFragmentFactory {

    fun make(
        issueIdentifier: Int,
        configuration: NewsFeedClientConfiguration,
        publicationTitle: String,
        sectionName: String,
        sourceSection: String?,
        sharedPreference: Boolean = false
    ): f0 {
        // Both fragment types receive identical arguments; only whether the News4000 bundle is
        // configured decides which one is built.
        return if (News4000Bundle.isConfigured()) {
            News4000Fragment.newInstance(issueIdentifier, configuration, publicationTitle, sectionName, sourceSection, sharedPreference)
        } else {
            News3000Fragment.newInstance(issueIdentifier, configuration, publicationTitle, sectionName, sourceSection, sharedPreference)
        }
    }
}
