package com.callara.displaysdk.adrenderer

/**
 * Does nothing while webViewWrapper is null.
 */
private suspend fun SASVpaidAdRenderer.setMutedScript(isMuted: Boolean) {
    webViewWrapper?.evaluateJavascript(
        if (isMuted) {
            "instance.mute();"
        } else {
            "instance.unmute();"
        }
    )
}
