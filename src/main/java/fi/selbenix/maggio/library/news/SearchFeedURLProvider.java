package fi.selbenix.maggio.library.news;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kotlin.text.StringsKt;

/**
 * Converts {{query}} URL template into an actual URL for a search text.
 */
public final class SearchFeedURLProvider {
    public static final int $stable = 0;
    private final String urlTemplate;

    public SearchFeedURLProvider(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    public final String getUrl(String query) {
        String encodedQuery;
        try {
            // Form encoding is used, so "a b&c" becomes "a+b%26c". UTF-8 is always supported on
            // Java, so the catch is not expected to run.
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        // Case-sensitive, and every {{query}} occurrence is replaced.
        return StringsKt.replace(this.urlTemplate, "{{query}}", encodedQuery, false);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
