/*
 * Builds a log message on request through BookDetailsFragment.secondaryLogMessage.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.common.Log

class BookDetailsFragmentLambda35 : Log.LogMessage {
    override fun message(): String = BookDetailsFragment.secondaryLogMessage()
}
