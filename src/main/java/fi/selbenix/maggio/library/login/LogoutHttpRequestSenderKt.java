/*
 * Helpers for building HTTP request bodies. isJsonContentType decides from a header map whether
 * the body is JSON. encodeBody serializes a parameter map as either a JSON object or a URL-encoded
 * form, as UTF-8 bytes. Parameters are first sorted by key through a TreeMap, so equal maps give
 * identical bytes.
 */
package fi.selbenix.maggio.library.login;

import fi.selbenix.common.urldownload.ContentType;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class LogoutHttpRequestSenderKt {
    static final boolean isJsonContentType(Map<String, String> headers) {
        Map.Entry<String, String> entry = null;
        // Header names are matched case-insensitively, and the first match in iteration order
        // wins.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (StringsKt.equals(header.getKey(), "Content-Type", true)) {
                entry = header;
                break;
            }
        }
        String value = entry != null ? entry.getValue() : null;
        if (value != null) {
            // Media type without parameters such as charset.
            int separatorIndex = value.indexOf(';');
            String mediaType = separatorIndex < 0 ? value : value.substring(0, separatorIndex);
            String normalizedType = StringsKt.trim((CharSequence) mediaType).toString().toLowerCase(Locale.ROOT);
            // For example, "Application/Problem+JSON; charset=utf-8" reduces to
            // "application/problem+json", which matches the +json suffix.
            return normalizedType.equals("application/json") || StringsKt.endsWith(normalizedType, "+json", false);
        }
        return false;
    }

    private static final CharSequence encodeEntryOrThrow(Map.Entry<String, String> entry) {
        try {
            String key = entry.getKey();
            String value = entry.getValue();
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static final byte[] encodeBody(Map<String, String> params, ContentType contentType) {
        String body;
        // Sorting gives a stable order; for example, {b=2, a=1} encodes as a=1&b=2. A null key
        // makes TreeMap throw.
        TreeMap<String, String> treeMap = new TreeMap<>(params);
        switch (contentType) {
            case JSON:
                body = new JSONObject(treeMap).toString();
                break;
            case FORM:
                Set<Map.Entry<String, String>> entrySet = treeMap.entrySet();
                // The limit of -1 means no truncation; URLEncoder turns spaces into '+'.
                body = CollectionsKt.joinToString(entrySet, "&", "", "", -1, "...", entry -> encodeEntryOrThrow(entry)).toString();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return body.getBytes(Charsets.UTF_8);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
