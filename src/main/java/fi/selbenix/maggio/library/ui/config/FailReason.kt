package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.Log
import fi.selbenix.common.RAssert

/**
 * Reports a configuration value that the code cannot use, as a soft assertion failure with its
 * reason logged (hard assertions throw instead).
 */
object FailReason {
    fun fail(reason: String) {
        RAssert.INSTANCE.fail { Log.error(reason) }
    }
}
