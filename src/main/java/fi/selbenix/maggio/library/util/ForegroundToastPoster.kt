package fi.selbenix.maggio.library.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import fi.selbenix.common.ApplicationLifecycle

/**
 * Shows toasts for work that finishes in the background (downloads, purchases, saved articles):
 * a toast is shown on the main thread, and only while the app is in the foreground; one posted
 * while the app is in the background is dropped.
 */
class ForegroundToastPoster(
    context: Context,
    private val applicationLifecycle: ApplicationLifecycle,
) {
    private val context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(text: String, duration: Int) {
        mainHandler.post {
            if (!applicationLifecycle.appInBackground) {
                Toast.makeText(context, text, duration).show()
            }
        }
    }
}
