// Stand-in for the display-ad SDK's remote logger types (no registry serves the SDK), written from
// its callers: the channel type that an ad response gives as an integer, -1 when it gives none.
package com.callara.displaysdk.remotelogger

internal interface SASRemoteLogger {

    data class ChannelType(val value: Int) {
        companion object {
            /** The channel type for a response value; the missing value -1 gives none. */
            @JvmStatic
            fun channelTypeForValue(value: Int): ChannelType? = if (value == -1) null else ChannelType(value)
        }
    }
}
