package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.network.SCSWebviewCookieJar;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Internal network utility methods.
 */
public abstract class SASNetworkUtils {

    /**
     * @param shouldIncludeWebviewCookiejar true to include the webview cookiejar a as cookie provider, false to clear the cookies set by the SDK instead
     * @return A custom {@link OkHttpClient} instance
     */
    public static OkHttpClient createCustomOkHttpClient(final boolean shouldIncludeWebviewCookiejar) {
        // Each call builds a new client with its own settings.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // add app info (User-Agent)
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // remove the User-Agent header coming from OkHttp and replace it with the one coming from the system
                String systemUserAgent = System.getProperty("http.agent");
                // The system property can be null, so a fixed fallback value keeps the header
                // present.
                String autoDetectedUserAgent = systemUserAgent == null ? "unkown user agent" : systemUserAgent;
                // Removing every existing value first leaves exactly one User-Agent header.
                Headers.Builder headersBuilder = originalRequest.headers().newBuilder().removeAll("User-Agent");
                // The system agent string may contain non-ASCII characters, which the plain add
                // method would reject with an exception.
                headersBuilder.addUnsafeNonAscii("User-Agent", autoDetectedUserAgent);

                Request.Builder requestBuilder = originalRequest.newBuilder().headers(headersBuilder.build());
                return chain.proceed(requestBuilder.build());
            }
        });

        // When this is false, no cookie jar is set, so the client neither sends nor stores
        // cookies.
        if (shouldIncludeWebviewCookiejar) {
            // add cookiejar, shared with webview
            SCSWebviewCookieJar cookieJar = SCSWebviewCookieJar.singleInstance;
            builder.cookieJar(cookieJar);
        } else {
            // remove the cookies the SDK stored in the webview cookie manager
            SCSWebviewCookieJar.singleInstance.deleteCookies();
        }

        return builder.build();
    }

}
