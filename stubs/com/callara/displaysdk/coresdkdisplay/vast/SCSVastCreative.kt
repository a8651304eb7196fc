// Stand-in for the display-ad SDK's VAST creative (no registry serves the SDK), written from its
// callers: what every <Creative> holds, read from its node: the tracking events and the video
// clicks (click-through and click-tracking URLs). The linear creative extends it.
package com.callara.displaysdk.coresdkdisplay.vast

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node
import org.w3c.dom.NodeList

open class SCSVastCreative {
    @JvmField var trackingEventList: MutableList<SCSVastTrackingEvent> = mutableListOf()
    @JvmField var clickThroughUrl: String? = null
    @JvmField var clickTrackingUrlList: MutableList<String> = mutableListOf()

    constructor()

    @Throws(XPathExpressionException::class)
    constructor(creativeNode: Node) {
        trackingEventList = nodes(creativeNode, "TrackingEvents/Tracking[@event]").map { SCSVastTrackingEvent(it) }.toMutableList()
        clickThroughUrl = nodes(creativeNode, "VideoClicks/ClickThrough").firstOrNull()?.textContent?.trim()?.ifEmpty { null }
        clickTrackingUrlList = nodes(creativeNode, "VideoClicks/ClickTracking").mapNotNull { it.textContent?.trim()?.ifEmpty { null } }.toMutableList()
    }

    companion object {
        /** The nodes that an XPath expression selects under a node. */
        @JvmStatic
        @Throws(XPathExpressionException::class)
        fun nodes(node: Node, expression: String): List<Node> {
            val list = XPathFactory.newInstance().newXPath().evaluate(expression, node, XPathConstants.NODESET) as NodeList
            return (0 until list.length).map { list.item(it) }
        }
    }
}
