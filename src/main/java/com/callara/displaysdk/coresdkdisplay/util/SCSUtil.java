/*
 * Holds process-wide shared state and helpers for the SDK. It fires error pixels with an error
 * code filled into each URL, and it lazily creates a main-thread Handler. It also lazily builds
 * two shared OkHttp clients, one with the shared webview cookie jar and one without, and both
 * replace the User-Agent header with the system "http.agent" property. It also turns a string map
 * into a JSONObject with sorted keys. Each client has its own lock, so building one never waits on
 * the other.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.network.SCSWebviewCookieJar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SCSUtil {

    /**
     * Read by SCSIdentity, which calls isLimitAdTrackingEnabled(Context) on it by reflection while
     * holding the SCSUtil class monitor.
     */
    public static Object platformServicesApiProxy;
    public static boolean initSDKCalled = false;
    public static boolean googleAPIAvailability;

    public static boolean isTelevision = false;

    public static Handler mainLooperHandler;
    public static Context lastKnownApplicationContext;

    public static final Object sharedOkHttpClientLock = new Object();
    public static final Object sharedOkHttpClientWithoutCookiesLock = new Object();
    /**
     * Stays null until the first getSharedOkHttpClient call, and after that every caller gets the
     * same instance.
     */
    public static OkHttpClient sharedOkHttpClient = null;
    public static OkHttpClient sharedOkHttpClientWithoutCookies = null;

    /**
     * Fires nothing when pixelManager is null; otherwise pixelUrls must be non-null. For code 402,
     * each URL is passed to replaceMacroInUrl with the map {"ERRORCODE": "402"}, and each result
     * is sent separately.
     */
    public static void callErrorPixels(List<String> pixelUrls, int code, SCSPixelManager pixelManager) {
        if (pixelManager != null) {
            HashMap<String, String> values = new HashMap<>();
            values.put("ERRORCODE", String.valueOf(code));

            for (String pixelUrl : pixelUrls) {
                pixelManager.callPixel(SCSUrlUtil.replaceMacroInUrl(pixelUrl, values));
            }
        }
    }

    /**
     * Created on first call and reused afterwards; there is no lock here, unlike the client
     * getters.
     */
    public static Handler getMainLooperHandler() {
        if (mainLooperHandler == null) {
            mainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return mainLooperHandler;
    }


    public static OkHttpClient getSharedOkHttpClient() {
        OkHttpClient result;
        // Both the null check and the build happen inside the lock, so concurrent first calls
        // build one client and share its connection pool.
        synchronized (sharedOkHttpClientLock) {
            if (sharedOkHttpClient == null) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
                clientBuilder.readTimeout(30, TimeUnit.SECONDS);
                // The cookie jar is the only difference from the client returned by
                // getSharedOkHttpClientWithoutCookies.
                clientBuilder.cookieJar(SCSWebviewCookieJar.singleInstance);
                // OkHttp runs a network interceptor for each request that goes on the wire,
                // including redirects and retries, so each of them carries the rewritten
                // User-Agent.
                clientBuilder.addNetworkInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Headers.Builder builder = originalRequest.headers().newBuilder();
                        // Removes every User-Agent header first, so the request ends up with
                        // exactly one.
                        builder.removeAll("User-Agent");
                        String userAgent = System.getProperty("http.agent");
                        if (userAgent == null) {
                            userAgent = "unkown user agent";
                        }
                        // addUnsafeNonAscii accepts non-ASCII characters in the agent string,
                        // which the plain add would reject with IllegalArgumentException.
                        builder.addUnsafeNonAscii("User-Agent", userAgent);
                        Headers headers = builder.build();

                        Request.Builder requestBuilder = originalRequest.newBuilder();
                        requestBuilder.headers(headers);
                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });
                sharedOkHttpClient = clientBuilder.build();
            }
            result = sharedOkHttpClient;
        }
        return result;
    }

    public static OkHttpClient getSharedOkHttpClientWithoutCookies() {
        OkHttpClient result;
        synchronized (sharedOkHttpClientWithoutCookiesLock) {
            // Without a cookie jar, OkHttp keeps its default, which neither sends nor stores
            // cookies.
            if (sharedOkHttpClientWithoutCookies == null) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
                clientBuilder.readTimeout(30, TimeUnit.SECONDS);
                clientBuilder.addNetworkInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Headers.Builder builder = originalRequest.headers().newBuilder();
                        builder.removeAll("User-Agent");
                        String userAgent = System.getProperty("http.agent");
                        if (userAgent == null) {
                            userAgent = "unkown user agent";
                        }
                        builder.addUnsafeNonAscii("User-Agent", userAgent);
                        Headers headers = builder.build();

                        Request.Builder requestBuilder = originalRequest.newBuilder();
                        requestBuilder.headers(headers);
                        Request request = requestBuilder.build();

                        return chain.proceed(request);
                    }
                });
                sharedOkHttpClientWithoutCookies = clientBuilder.build();
            }
            result = sharedOkHttpClientWithoutCookies;
        }
        return result;
    }

    /**
     * Sorts the keys in natural String order before inserting them, because Android's JSONObject
     * keeps insertion order. For example, {"b":"2","a":"1"} serializes as {"a":"1","b":"2"}.
     * JSONObject.put with a null value removes the key, so null-valued entries are left out.
     */
    public static JSONObject mapToSortedJSONObject(HashMap<String, String> map) throws JSONException {
        try {
            ArrayList<String> sortedKeys = new ArrayList<>(map.keySet());
            Collections.sort(sortedKeys);
            JSONObject jsonObject = new JSONObject();
            for (String sortedKey : sortedKeys) {
                jsonObject.put(sortedKey, map.get(sortedKey));
            }
            return jsonObject;
        } catch (JSONException e) {
            // JSONException is rethrown unchanged; the signature declares it for the callers that
            // catch it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it in the signature
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is erased, so the cast does nothing and the original exception is
        // thrown as is. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)"; the method never returns.
        throw (T) thrown;
    }

}
