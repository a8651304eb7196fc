package fi.selbenix.editions

/**
 * The reader's analytics events that are handed to the host's [AnalyticsListener]; id is the
 * event name that AnalyticsEventWriter writes.
 */
enum class AnalyticsEventId(val id: String) {
    EVENT_OPENED_ISSUE("Opened issue"),
    EVENT_DID_NAVIGATE_TO_PAGE("Did navigate to page"),
    EVENT_DID_NAVIGATE_TO_PAGE_GRID_VIEW("Did navigate to page grid view"),
    EVENT_DID_OPEN_TOC_LIST("Did open TOC list"),
    EVENT_DID_CLOSE_TOC_LIST("Did close TOC list"),
    EVENT_DID_ROTATE_TO_ORIENTATION("Did rotate to orientation"),
    EVENT_PAGE_DID_OPEN_LINK("Page did open link"),
    EVENT_DID_READ_SPREAD("Did read spread"),
    EVENT_DID_START_FILLING_CROSSWORD("Did start filling crossword"),
    EVENT_DID_DESTROY_READING_ACTIVITY("Did destroy reading activity"),
}
