package fi.selbenix.common.extensions

/** One query parameter of a URL. */
data class QueryKeyValuePair(val key: String, val value: String)
