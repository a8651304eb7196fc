package fi.selbenix.common.utils

import fi.selbenix.common.Log

/**
 * Error reports of the library modules. They go to the reporter set with configure; until then
 * they are only logged.
 */
object RichieErrorReporting {
    @Volatile
    private var reporter: ErrorReporting? = null

    fun configure(reporter: ErrorReporting) {
        this.reporter = reporter
    }

    fun sendErrorReport(error: Throwable) {
        Log.error(error)
        reporter?.sendErrorReport(error)
    }

    fun sendErrorReport(error: Throwable, extraInfoMessage: String, errorContext: Any?) {
        Log.error("$extraInfoMessage: $errorContext", error)
        reporter?.sendErrorReport(error, extraInfoMessage, errorContext)
    }

    fun sendErrorReport(message: String) {
        Log.error(message)
        reporter?.sendErrorReport(message)
    }

    fun sendErrorReport(message: String, extraInfoMessage: String, errorContext: Any?) {
        Log.error("$message ($extraInfoMessage: $errorContext)")
        reporter?.sendErrorReport(message, extraInfoMessage, errorContext)
    }

    /** A report titled [title], with [additionalData] under [message]. */
    fun sendErrorReport(title: String, message: String, additionalData: Map<String, Any?>) {
        sendErrorReport(title, message, additionalData as Any?)
    }

    fun addBreadcrumb(message: String) {
        Log.debug(message)
        reporter?.addBreadcrumb(message)
    }
}
