/*
 * Derives a MIME type from the extension at the end of a URL, preferring the platform map and
 * falling back to fixed types for a few extensions.
 */
package fi.selbenix.maggio.library.news;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Little helper function to calculate mime type for assets files
 */
public final class NewsArticleHttpServerKt {

    public static final String mimeType(@NonNull String url, @NonNull MimeTypeMap mimeTypeMap) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(mimeTypeMap, "mimeTypeMap");
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext != null) {
            Locale locale = Locale.ROOT;
            // Lowercased with the root locale so that "JS" or "TTF" map the same as their
            // lowercase forms, whatever the device language.
            String normalizedExt = ext.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(normalizedExt, "toLowerCase(...)");
            String fromExt = mimeTypeMap.getMimeTypeFromExtension(normalizedExt);
            if (fromExt != null) {
                return fromExt;
            } else if (Intrinsics.areEqual(normalizedExt, "js")) {
                return "application/javascript";
            } else if (Intrinsics.areEqual(normalizedExt, "ttf") || Intrinsics.areEqual(normalizedExt, "otf")) {
                return "application/font-sfnt";
            } else {
                return "application/octet-stream";
            }
        } else {
            return "application/octet-stream";
        }
    }
}
