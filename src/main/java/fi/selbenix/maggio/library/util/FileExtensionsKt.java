package fi.selbenix.maggio.library.util;

import java.io.File;
import java.net.URI;

public final class FileExtensionsKt {
    public static final String toFileUrl(File $this$toFileUrl) {
        URI uri = $this$toFileUrl.toURI();
        return uri.getScheme() + "://" + uri.getPath();
    }
}
