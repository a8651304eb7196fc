package fi.selbenix.maggio.library.n3k

/** A gradient stop whose value is missing or is not a color. */
class InvalidColorException(val value: Any?) : Exception("Not a color: $value")
