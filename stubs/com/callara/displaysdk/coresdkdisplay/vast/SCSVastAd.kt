// Stand-in for the display-ad SDK's VAST <Ad> (no registry serves the SDK), written from its
// callers: read from an <InLine> or <Wrapper> node: impression and error URLs, linear creatives
// (with their media files, skip offset, duration and ad parameters), viewable impression events,
// ad verifications, and for a wrapper the URL of the next VAST.
package com.callara.displaysdk.coresdkdisplay.vast

import com.callara.displaysdk.coresdkdisplay.vast.SCSVastCreative.Companion.nodes
import org.w3c.dom.Element

class SCSVastAd(adNode: Element) {
    /** The ad's position in its pod, or null for a standalone ad. */
    val sequence: Int? = adNode.getAttribute("sequence").toIntOrNull()
    private val body: Element = nodes(adNode, "InLine|Wrapper").firstOrNull() as? Element
        ?: throw SCSVastParsingException("Ad without InLine or Wrapper", SCSVastConstants.VastError.VAST_XML_PARSING_ERROR)
    /** The URL of the next VAST, when this ad is a wrapper. */
    val wrapperUrl: String? = if (body.tagName == "Wrapper") texts("VASTAdTagURI").firstOrNull() else null

    val impressionUrlList: MutableList<String> = texts("Impression").toMutableList()
    val errorUrlList: MutableList<String> = texts("Error").toMutableList()
    val linearCreatives: MutableList<SCSVastLinearCreative> = nodes(body, "Creatives/Creative/Linear").map { node ->
        SCSVastLinearCreative(node).apply {
            val linear = node as Element
            skipOffset = linear.getAttribute("skipoffset").ifEmpty { null }
            duration = nodes(linear, "Duration").firstOrNull()?.textContent?.trim()
            adParameters = nodes(linear, "AdParameters").firstOrNull()?.textContent?.trim()
            mediaFiles = nodes(linear, "MediaFiles/MediaFile").map { SCSVastMediaFile(it as Element) }.toTypedArray()
        }
    }.toMutableList()
    val viewabilityEvents: MutableList<SCSVastViewabilityEvent> =
        nodes(body, "ViewableImpression/*").mapNotNull { event ->
            event.textContent?.trim()?.ifEmpty { null }?.let { SCSVastViewabilityEvent((event as Element).tagName, it) }
        }.toMutableList()
    val adVerifications: MutableList<SCSVastAdVerification> =
        (nodes(body, "AdVerifications/Verification") + nodes(body, "Extensions/Extension[@type='AdVerifications']/AdVerifications/Verification"))
            .map { node ->
                val verification = node as Element
                SCSVastAdVerification(
                    verification.getAttribute("vendor").ifEmpty { null },
                    ArrayList(nodes(verification, "JavaScriptResource").map {
                        val resource = it as Element
                        SCSVastAdVerificationResource(
                            1, resource.textContent.trim(), resource.getAttribute("apiFramework").ifEmpty { null },
                            resource.getAttribute("browserOptional") == "true", null
                        )
                    }),
                    ArrayList(nodes(verification, "TrackingEvents/Tracking[@event]").map {
                        SCSVastAdVerificationEvent((it as Element).getAttribute("event"), it.textContent.trim())
                    }),
                    nodes(verification, "VerificationParameters").firstOrNull()?.textContent?.trim()
                )
            }.toMutableList()

    /** Adds what a wrapper of this ad tracks to this ad's own tracking, ahead of it. */
    fun mergeWrapper(wrapper: SCSVastAd) {
        impressionUrlList.addAll(0, wrapper.impressionUrlList)
        errorUrlList.addAll(0, wrapper.errorUrlList)
        viewabilityEvents.addAll(0, wrapper.viewabilityEvents)
        adVerifications.addAll(0, wrapper.adVerifications)
        wrapper.linearCreatives.firstOrNull()?.let { wrapperCreative ->
            linearCreatives.forEach {
                it.trackingEventList.addAll(0, wrapperCreative.trackingEventList)
                it.clickTrackingUrlList.addAll(0, wrapperCreative.clickTrackingUrlList)
            }
        }
    }

    private fun texts(expression: String): List<String> =
        nodes(body, expression).mapNotNull { it.textContent?.trim()?.ifEmpty { null } }
}
