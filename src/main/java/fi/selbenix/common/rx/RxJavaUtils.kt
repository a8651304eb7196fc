package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.exceptions.UndeliverableException
import fi.selbenix.rxjava.plugins.RxJavaPlugins

object RxJavaUtils {
    /**
     * An error that RxJava cannot deliver (its subscriber has already gone) is only logged; any
     * other error reaching the global handler goes to the thread's uncaught exception handler, as
     * without a handler.
     */
    @JvmStatic
    fun setUndeliverableExceptionHandler() {
        RxJavaPlugins.setErrorHandler { error ->
            if (error is UndeliverableException) {
                Log.warn(error.cause ?: error)
            } else {
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler?.uncaughtException(thread, error)
            }
        }
    }
}
