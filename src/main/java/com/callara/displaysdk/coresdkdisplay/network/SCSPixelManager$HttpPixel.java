/*
 * One queued pixel: the URL to request and its deadline in epoch milliseconds.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import java.io.Serializable;

public final class SCSPixelManager$HttpPixel implements Serializable {
    public long expirationDate;
    public String pixelUrl;
}
