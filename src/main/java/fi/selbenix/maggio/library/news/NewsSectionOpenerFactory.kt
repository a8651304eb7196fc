package fi.selbenix.maggio.library.news

/**
 * Hands out the opener of the section fronts that universal links name; null when the app config
 * gives no base URL for sections.
 */
interface NewsSectionOpenerFactory {
    fun newSectionOpener(): NewsSectionOpener?
}
