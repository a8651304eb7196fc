/*
 * Immutable holder for a single production URL string.
 */
package com.callara.displaysdk.coresdkdisplay.util;

public final class SCSProdUrl {
    public final String prodUrl;

    public SCSProdUrl(String prodUrl, String ignored) {
        this.prodUrl = prodUrl;
    }
}
