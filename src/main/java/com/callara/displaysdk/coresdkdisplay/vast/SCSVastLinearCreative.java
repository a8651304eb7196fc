/*
 * Holds a linear creative's duration, skip offset, ad parameters and media files; the node
 * constructor passes the node to the superclass and sets none of these fields itself.
 */
package com.callara.displaysdk.coresdkdisplay.vast;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public final class SCSVastLinearCreative extends SCSVastCreative {

    public String duration;
    public String skipOffset;
    public String adParameters;
    public SCSVastMediaFile[] mediaFiles;

    public SCSVastLinearCreative() {
    }

    public SCSVastLinearCreative(final Node creativeNode) throws XPathExpressionException {
        super(creativeNode);
    }

}
