/*
 * Supplies the fixed log text used when an assertion on an invalidated player fails.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log

internal object AssertionFailureLogMessage : Log.LogMessage {
    override fun message(): String {
        return "Assertion failure!"
    }
}
