/*
 * Each override calls the WebView implementation and, if that throws, logs the throwable as a
 * warning and returns normally. The autofill or assist pass therefore does not crash the app, and
 * the structure keeps whatever the WebView wrote before the failure.
 */
package fi.selbenix.common.webview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewStructure
import android.webkit.WebView

import fi.selbenix.common.Log

/**
 * A wrapper of the Android's Webview class that catches and logs any [Throwable] thrown by
 * [onProvideAutofillVirtualStructure] and [onProvideVirtualStructure].
 */
class AssistSafeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    override fun onProvideAutofillVirtualStructure(structure: ViewStructure, flags: Int) {
        try {
            super.onProvideAutofillVirtualStructure(structure, flags)
        } catch (e: Throwable) {
            Log.warn(e)
        }
    }

    override fun onProvideVirtualStructure(structure: ViewStructure) {
        try {
            super.onProvideVirtualStructure(structure)
        } catch (e: Throwable) {
            Log.warn(e)
        }
    }
}
