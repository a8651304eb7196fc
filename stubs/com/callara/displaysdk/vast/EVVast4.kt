// Stand-in for the display-ad SDK's VAST 4 macro names (no registry serves the SDK): the macros
// of the IAB VAST 4 specification that its macro provider fills.
package com.callara.displaysdk.vast

object EVVast4 {
    const val VAST_MACRO_CACHE_BUSTING = "[CACHEBUSTING]"
    const val VAST_MACRO_TIMESTAMP = "[TIMESTAMP]"
    const val VAST_MACRO_APP_BUNDLE = "[APPBUNDLE]"
}
