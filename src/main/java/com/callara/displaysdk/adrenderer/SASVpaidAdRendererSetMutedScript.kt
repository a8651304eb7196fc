/*
 * Runs instance.mute() or instance.unmute() in the player web view; does nothing without a
 * wrapper.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASVpaidAdRenderer.setMutedScript(isMuted: Boolean) {
    webViewWrapper?.evaluateJavascript(
        if (isMuted) {
            "instance.mute();"
        } else {
            "instance.unmute();"
        }
    )
}
