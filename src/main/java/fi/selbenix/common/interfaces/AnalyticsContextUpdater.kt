package fi.selbenix.common.interfaces

/** Adds values to the analytics context that goes with every event (see AnalyticsContextProvider). */
interface AnalyticsContextUpdater {
    fun addExternalAttributes(attributes: Map<String, Any>)
}
