// Stand-in for the display-ad SDK's ad call error types (no registry serves the SDK), written from
// its caller: each names the type of the remote log that reports the ad call's failure.
package com.callara.displaysdk.network

internal enum class AdCallManagerErrorType(val logType: String) {
    AD_CALL_TIMEOUT_ERROR_KEY("ad_call_timeout_error"),
    AD_CALL_ERROR_KEY("ad_call_error")
}
