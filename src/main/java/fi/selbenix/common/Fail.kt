package fi.selbenix.common

/**
 * Reports a failed assertion through RAssert; the caller then goes on.
 */
fun fail(message: () -> Any?) = RAssert.INSTANCE.fail(message)
