/*
 * Builds authenticated HTTP requests for a remote list service rooted at baseUrl: PUT to add an
 * item, DELETE to remove one, and GET to fetch everything. Item requests address
 * baseUrl/slug/type, and every request carries a bearer token taken fresh from jwtProvider when it
 * is built. The methods only create UrlDownloadRequest objects; nothing here sends them.
 */
package fi.selbenix.maggio.library.bookshelflist;

import android.net.Uri;

import fi.selbenix.common.rx.UrlDownloadRequest;
import fi.selbenix.common.urldownload.ContentType;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.maggio.library.entitlements.Jwt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

public final class ListApi {
    public static final int $stable = 8;
    private final String baseUrl;
    private final Function0<String> jwtProvider;
    private final Json jsonSerialization;
    private final Uri uri;

    public ListApi(String baseUrl, Json jsonSerialization, Function0<String> jwtProvider) {
        // These getClass calls serve as null checks: a null argument throws NullPointerException
        // here.
        baseUrl.getClass();
        jsonSerialization.getClass();
        jwtProvider.getClass();
        this.baseUrl = baseUrl;
        this.jsonSerialization = jsonSerialization;
        this.jwtProvider = jwtProvider;
        Uri uri = Uri.parse(baseUrl);
        uri.getClass();
        this.uri = uri;
    }

    /**
     * Reads the token on every call, so a token refreshed by the provider is picked up; a null
     * token, or one whose decoded sub claim is null, throws AuthenticationNotFoundException
     * instead of producing a request without credentials.
     */
    private final Map<String, String> headers() throws AuthenticationNotFoundException {
        String token = this.jwtProvider.invoke();
        Jwt jwt = token != null ? new Jwt(token) : null;
        Jwt validJwt = jwt != null && jwt.getSub() != null ? jwt : null;
        if (validJwt != null) {
            Map<String, String> headers = Collections.singletonMap("Authorization", "Bearer " + validJwt.getJwt());
            headers.getClass();
            return headers;
        }
        throw new AuthenticationNotFoundException();
    }

    public final UrlDownloadRequest addRequest(String slug, String type, JsonObject properties) throws AuthenticationNotFoundException, MalformedURLException {
        byte[] bytes;
        slug.getClass();
        type.getClass();
        properties.getClass();
        Uri.Builder builder = this.uri.buildUpon();
        // appendPath encodes each value as one segment, so a slug containing a slash stays a
        // single escaped segment, e.g. base/a%2Fb/book.
        builder.appendPath(slug);
        builder.appendPath(type);
        builder.build();
        String url = builder.toString();
        url.getClass();
        // Empty properties give a PUT with no body and no content type; otherwise the body is the
        // JSON {"properties": {...}} encoded as UTF-8.
        ContentType contentType = !properties.isEmpty() ? ContentType.JSON : null;
        Map<String, JsonObject> payload = Collections.singletonMap("properties", properties);
        payload.getClass();
        if (properties.isEmpty()) {
            bytes = null;
        } else {
            LinkedHashMapSerializer serializer = new LinkedHashMapSerializer(StringSerializer.INSTANCE, JsonObject.Companion.serializer());
            String body = this.jsonSerialization.encodeToString(serializer, payload);
            body.getClass();
            bytes = body.getBytes(Charsets.UTF_8);
            bytes.getClass();
        }
        // Arguments are evaluated left to right, so a malformed URL throws before headers() checks
        // the token.
        return new UrlDownloadRequest(new URL(url), URLDownload.RequestMethod.PUT, headers(), null, false, contentType, bytes, null, null, false);
    }

    public final UrlDownloadRequest deleteRequest(String slug, String type) throws AuthenticationNotFoundException, MalformedURLException {
        slug.getClass();
        type.getClass();
        Uri.Builder builder = this.uri.buildUpon();
        builder.appendPath(slug);
        builder.appendPath(type);
        builder.build();
        String url = builder.toString();
        url.getClass();
        return new UrlDownloadRequest(new URL(url), URLDownload.RequestMethod.DELETE, headers(), null, false, null, null, null, null, false);
    }

    public final UrlDownloadRequest getAllRequest() throws AuthenticationNotFoundException, MalformedURLException {
        // Uses baseUrl itself with no added path, with the default GET method.
        return new UrlDownloadRequest(new URL(this.baseUrl), URLDownload.RequestMethod.GET, headers(), null, false, null, null, null, null, false);
    }
}
