package fi.selbenix.common.urldownload

import org.chromium.net.CronetException

/**
 * The server answered 416: the resume range lies past the end of what it has.
 */
class UnsatisfiableRangeException : CronetException("Requested range not satisfiable", null)

/**
 * A connect, read or call timer ran out before the request finished.
 */
class TimeoutException : CronetException("Request timed out", null)
