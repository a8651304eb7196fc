package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.exceptions.UndeliverableException
import fi.selbenix.rxjava.plugins.RxJavaPlugins

object RxJavaUtils {
    /**
     * Errors that arrive after their subscriber is gone (e.g. a download that fails after the
     * screen was closed) are logged instead of crashing the app; any other error still goes to
     * the thread's uncaught exception handler.
     */
    fun setUndeliverableExceptionHandler() {
        RxJavaPlugins.setErrorHandler { error ->
            if (error is UndeliverableException) {
                Log.warn("Undeliverable error", error.cause ?: error)
            } else {
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler?.uncaughtException(thread, error)
            }
        }
    }
}
