// Stand-in for the display-ad SDK's VAST <MediaFile> (no registry serves the SDK), written from its
// callers: URL, size and bitrate (-1 when the VAST gives none), whether the native video player can
// play it, and an order from the lowest to the highest quality (bitrate, then area).
package com.callara.displaysdk.coresdkdisplay.vast

import org.w3c.dom.Element

class SCSVastMediaFile(node: Element) : Comparable<SCSVastMediaFile> {
    val url: String? = node.textContent?.trim()?.ifEmpty { null }
    val width: Float = node.getAttribute("width").toFloatOrNull() ?: 0f
    val height: Float = node.getAttribute("height").toFloatOrNull() ?: 0f
    val bitrate: Float = (node.getAttribute("bitrate").ifEmpty { node.getAttribute("maxBitrate") }).toFloatOrNull() ?: -1f
    private val type: String = node.getAttribute("type").lowercase()
    private val apiFramework: String = node.getAttribute("apiFramework")

    /** Plain video files play natively; VPAID scripts and unknown types don't. */
    val isSupported: Boolean = !apiFramework.equals("VPAID", ignoreCase = true) && type in SUPPORTED_TYPES

    override fun compareTo(other: SCSVastMediaFile): Int =
        compareValuesBy(this, other, { it.bitrate }, { it.width * it.height })

    private companion object {
        val SUPPORTED_TYPES = setOf("video/mp4", "video/webm", "video/3gpp", "application/x-mpegurl", "application/vnd.apple.mpegurl", "application/dash+xml")
    }
}
