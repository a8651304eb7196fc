package fi.selbenix.maggio.library.news;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.util.Locale;

import kotlin.ResultKt;

/**
 * Little helper function to calculate mime type for assets files
 */
public final class NewsArticleHttpServerKt {

    public static final String mimeType(@NonNull String url, @NonNull MimeTypeMap mimeTypeMap) {
        ResultKt.checkNotNullParameter(url, "url");
        ResultKt.checkNotNullParameter(mimeTypeMap, "mimeTypeMap");
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext != null) {
            Locale locale = Locale.ROOT;
            // Lowercased with the root locale, so "JS" becomes "js" whatever the device language
            // is.
            String normalizedExt = ext.toLowerCase(locale);
            ResultKt.checkNotNullExpressionValue(normalizedExt, "toLowerCase(...)");
            String fromExt = mimeTypeMap.getMimeTypeFromExtension(normalizedExt);
            if (fromExt != null) {
                return fromExt;
            } else if (ResultKt.areEqual(normalizedExt, "js")) {
                return "application/javascript";
            } else if (ResultKt.areEqual(normalizedExt, "ttf") || ResultKt.areEqual(normalizedExt, "otf")) {
                return "application/font-sfnt";
            } else {
                return "application/octet-stream";
            }
        } else {
            return "application/octet-stream";
        }
    }
}
