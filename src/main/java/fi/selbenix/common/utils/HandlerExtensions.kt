package fi.selbenix.common.utils

import android.os.Handler

/**
 * Runs action after delayMillis on the handler's thread. The returned Runnable can be passed to
 * removeCallbacks.
 */
fun Handler.postDelayed(delayMillis: Long, action: () -> Unit): Runnable {
    val runnable = Runnable { action() }
    postDelayed(runnable, delayMillis)
    return runnable
}

/**
 * Runs action at uptimeMillis; removeCallbacksAndMessages(token) calls it off.
 */
fun Handler.postAtTime(uptimeMillis: Long, token: Any?, action: () -> Unit): Runnable {
    val runnable = Runnable { action() }
    postAtTime(runnable, token, uptimeMillis)
    return runnable
}

/**
 * Runs action after delayMillis on the main thread.
 */
fun postDelayed(delayMillis: Long, action: () -> Unit): Runnable =
    AndroidVersionUtils.mainLooperHandler().postDelayed(delayMillis, action)
