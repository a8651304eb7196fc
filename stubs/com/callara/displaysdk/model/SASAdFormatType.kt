// Stand-in for the display-ad SDK's ad format type (no registry serves the SDK), written from its
// callers: the ad response carries the format as an integer code, and only banners are used here.
package com.callara.displaysdk.model

enum class SASAdFormatType(val code: Int) {
    UNKNOWN(-1),
    BANNER(1);

    companion object {
        /** The type for a response code; a missing (-1) or unknown code gives UNKNOWN. */
        @JvmStatic
        fun from(code: Int): SASAdFormatType = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
