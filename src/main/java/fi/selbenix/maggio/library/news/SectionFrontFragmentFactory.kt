package fi.selbenix.maggio.library.news

import androidx.fragment.app.Fragment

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
    ): Fragment {
        // Both fragment types receive the same arguments (the n3k one has no web URL); only whether
        // the News4000 bundle is configured decides which one is built.
        return if (News4000Bundle.INSTANCE.isConfigured()) {
            News4000Fragment.newInstance(issueIdentifier, configuration, publicationTitle, sectionName, sourceSection, sharedPreference)
        } else {
            News3000Fragment.newInstance(issueIdentifier, configuration, publicationTitle, sectionName, sharedPreference)
        }
    }
}
