package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

/**
 * pageToOpen, a page number from 1, defaults to null, so callers can omit it.
 */
data class EditionOpenInformation(val edition: Edition, val pageToOpen: Int? = null)
