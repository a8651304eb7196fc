/*
 * Switches player position monitoring in the web view; does nothing without a wrapper.
 */
package com.callara.displaysdk.adrenderer

internal suspend fun SASVpaidAdRenderer.setVpaidPositionMonitoringScript(enabled: Boolean) {
    webViewWrapper?.evaluateJavascript(
        "setPlayerPositionMonitoringEnabled($enabled);"
    )
}
