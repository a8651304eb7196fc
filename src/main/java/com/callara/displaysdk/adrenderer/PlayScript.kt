/*
 * Runs instance.play() in the wrapped web view; skipped when no wrapper exists.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASVpaidAdRenderer.playScript(){
    this.webViewWrapper?.evaluateJavascript("instance.play();")
}
