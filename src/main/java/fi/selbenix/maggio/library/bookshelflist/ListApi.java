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

/**
 * Only builds requests; running them and reading the responses happens elsewhere.
 */
public final class ListApi {
    public static final int $stable = 8;
    private final String baseUrl;
    private final Function0<String> jwtProvider;
    private final Json jsonSerialization;
    private final Uri uri;

    /**
     * Each getClass call throws NullPointerException on a null argument, before any field is set.
     */
    public ListApi(String baseUrl, Json jsonSerialization, Function0<String> jwtProvider) {
        baseUrl.getClass();
        jsonSerialization.getClass();
        jwtProvider.getClass();
        this.baseUrl = baseUrl;
        this.jsonSerialization = jsonSerialization;
        this.jwtProvider = jwtProvider;
        Uri parse = Uri.parse(baseUrl);
        parse.getClass();
        this.uri = parse;
    }

    /**
     * Calls the JWT provider every time a request is built. A token whose getSub() is null is
     * rejected just like a missing one.
     */
    private final Map<String, String> headers() throws AuthenticationNotFoundException {
        String invoke = this.jwtProvider.invoke();
        Jwt jwt = invoke != null ? new Jwt(invoke) : null;
        Jwt validJwt = jwt != null && jwt.getSub() != null ? jwt : null;
        if (validJwt != null) {
            Map<String, String> singletonMap = Collections.singletonMap("Authorization", "Bearer " + validJwt.getJwt());
            singletonMap.getClass();
            return singletonMap;
        }
        throw new AuthenticationNotFoundException();
    }

    /**
     * Builds a PUT to baseUrl/slug/type, with appendPath encoding each segment. Empty properties
     * send no body and no content type; otherwise the body is {"properties": …} in UTF-8.
     */
    public final UrlDownloadRequest addRequest(String slug, String type, JsonObject properties) throws AuthenticationNotFoundException, MalformedURLException {
        byte[] bytes;
        slug.getClass();
        type.getClass();
        properties.getClass();
        Uri.Builder buildUpon = this.uri.buildUpon();
        buildUpon.appendPath(slug);
        buildUpon.appendPath(type);
        buildUpon.build();
        String builder = buildUpon.toString();
        builder.getClass();
        ContentType contentType = !properties.isEmpty() ? ContentType.JSON : null;
        Map<String, JsonObject> singletonMap = Collections.singletonMap("properties", properties);
        singletonMap.getClass();
        if (properties.isEmpty()) {
            bytes = null;
        } else {
            Json json = this.jsonSerialization;
            LinkedHashMapSerializer serializer = new LinkedHashMapSerializer(StringSerializer.INSTANCE, JsonObject.Companion.serializer());
            String body = json.encodeToString(serializer, singletonMap);
            body.getClass();
            bytes = body.getBytes(Charsets.UTF_8);
            bytes.getClass();
        }
        // Arguments are evaluated left to right, so a malformed URL is thrown before headers() can
        // throw AuthenticationNotFoundException.
        return new UrlDownloadRequest(new URL(builder), URLDownload.RequestMethod.PUT, headers(), null, false, contentType, bytes, null, null, false);
    }

    public final UrlDownloadRequest deleteRequest(String slug, String type) throws AuthenticationNotFoundException, MalformedURLException {
        slug.getClass();
        type.getClass();
        Uri.Builder buildUpon = this.uri.buildUpon();
        buildUpon.appendPath(slug);
        buildUpon.appendPath(type);
        buildUpon.build();
        String builder = buildUpon.toString();
        builder.getClass();
        return new UrlDownloadRequest(new URL(builder), URLDownload.RequestMethod.DELETE, headers(), null, false, null, null, null, null, false);
    }

    public final UrlDownloadRequest getAllRequest() throws AuthenticationNotFoundException, MalformedURLException {
        // Uses baseUrl itself with no added path, with the default GET method.
        return new UrlDownloadRequest(new URL(this.baseUrl), URLDownload.RequestMethod.GET, headers(), null, false, null, null, null, null, false);
    }
}
