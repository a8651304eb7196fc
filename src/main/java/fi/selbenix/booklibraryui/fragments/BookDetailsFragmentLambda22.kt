/*
 * Builds a log message on request through BookDetailsFragment.logMessage.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.common.Log

class BookDetailsFragmentLambda22 : Log.LogMessage {
    override fun message(): String = BookDetailsFragment.logMessage()
}
