package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

/**
 * Opens the section front that a universal link names by path and query parameters.
 */
interface NewsSectionOpener {
    fun openSection(sectionFrontUrl: UniversalLinkParserResult.SectionFrontUrl, source: NavigationSource)
}
