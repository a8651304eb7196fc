/*
 * Runs instance.pause() in the wrapped web view; skipped when no wrapper exists.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASVpaidAdRenderer.pauseScript(){
    this.webViewWrapper?.evaluateJavascript("instance.pause();")
}
