package fi.selbenix.common.utils

/** This many megabytes (1024 * 1024 bytes each), in bytes. */
fun Int.megabytes(): Long = this * 1024L * 1024L
