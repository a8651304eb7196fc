/*
 * Bridges OkHttp's cookie handling to the WebView CookieManager, so HTTP calls and web views read
 * and write the same cookies. loadForRequest turns the manager's cookie string for a host into
 * OkHttp Cookie objects. saveFromResponse writes response cookies back and records each host, also
 * saving the host set to SharedPreferences when they are set. deleteCookies expires every cookie
 * for the recorded hosts and clears that record. The CookieManager is obtained lazily, and if it
 * cannot be obtained, no cookies are read or written.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class SCSWebviewCookieJar implements CookieJar {
    public static final SCSWebviewCookieJar singleInstance = new SCSWebviewCookieJar();
    /**
     * Concurrent set of hosts the SDK has saved cookies for; deleteCookies uses it to know which
     * hosts to clear.
     */
    public final Set sdkCookieHosts = Collections.newSetFromMap(new ConcurrentHashMap());
    public CookieManager webviewCookieManager = null;
    /**
     * When this is null, the host set is kept in memory only.
     */
    public SharedPreferences sharedPreferences = null;

    @Override // okhttp3.CookieJar
    public final List loadForRequest(HttpUrl httpUrl) {
        String host = httpUrl.host();
        // CookieManager.getInstance can throw, for example when WebView is unavailable; the field
        // then stays null and an empty list is returned.
        if (this.webviewCookieManager == null) {
            try {
                this.webviewCookieManager = CookieManager.getInstance();
            } catch (Throwable th) {
            }
        }
        CookieManager cookieManager = this.webviewCookieManager;
        String cookie = cookieManager != null ? cookieManager.getCookie(host) : null;
        if (cookie == null || cookie.isEmpty()) {
            return Collections.emptyList();
        }
        // The cookie string looks like "a=1; b=2"; each part is parsed on its own against the
        // request URL, and parts that fail to parse are skipped.
        String[] cookieParts = cookie.split(";");
        ArrayList cookies = new ArrayList(cookieParts.length);
        for (String cookiePart : cookieParts) {
            Cookie parsedCookie = Cookie.Companion.parse(httpUrl, cookiePart);
            if (parsedCookie != null) {
                cookies.add(parsedCookie);
            }
        }
        return cookies;
    }

    @Override // okhttp3.CookieJar
    public final void saveFromResponse(HttpUrl httpUrl, List list) {
        String host = httpUrl.host();
        if (this.webviewCookieManager == null) {
            try {
                this.webviewCookieManager = CookieManager.getInstance();
            } catch (Throwable th) {
            }
        }
        CookieManager cookieManager = this.webviewCookieManager;
        if (cookieManager != null) {
            Set hosts = this.sdkCookieHosts;
            // Set.add returns true only for a new host, so preferences are written once per host;
            // a HashSet copy is stored, taken from the live concurrent set.
            if (hosts.add(host) && this.sharedPreferences != null) {
                this.sharedPreferences.edit().putStringSet("callara_sdk_cookie_hosts", new HashSet(hosts)).apply();
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Cookie.toString gives the Set-Cookie form, which keeps attributes such as expiry
                // and path.
                cookieManager.setCookie(host, ((Cookie) it.next()).toString());
            }
        }
    }

    /**
     * Expires, in the WebView cookie manager, every cookie stored for the hosts the SDK saved
     * cookies for, and forgets those hosts.
     */
    public final void deleteCookies() {
        if (this.webviewCookieManager == null) {
            try {
                this.webviewCookieManager = CookieManager.getInstance();
            } catch (Throwable th) {
            }
        }
        CookieManager cookieManager = this.webviewCookieManager;
        if (cookieManager != null) {
            for (Object host : this.sdkCookieHosts) {
                String cookie = cookieManager.getCookie((String) host);
                if (cookie != null) {
                    for (String cookiePart : cookie.split(";")) {
                        // Only the name is used; for example, "sid=abc" yields "sid", which is
                        // rewritten with an empty value and a 1970 expiry so the WebView drops it.
                        String name = cookiePart.split("=", 2)[0].trim();
                        cookieManager.setCookie((String) host, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                    }
                }
            }
        }
        // The host record is cleared even when no CookieManager could be obtained.
        this.sdkCookieHosts.clear();
        if (this.sharedPreferences != null) {
            this.sharedPreferences.edit().remove("callara_sdk_cookie_hosts").apply();
        }
    }
}
