/*
 * Two navigation flags, both false unless set by the caller.
 */
package fi.selbenix.editions.reader.editions

data class EditionsReaderNavigationOptions(
    val hidePageNavigation: Boolean = false,
    val launchOnIssueCover: Boolean = false,
)
