package fi.selbenix.common.analytics

/** Takes the app's analytics events and hands them on to where they are logged. */
interface EventWriter {
    fun write(event: Event)
}
