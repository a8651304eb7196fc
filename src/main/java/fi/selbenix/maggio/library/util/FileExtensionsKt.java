package fi.selbenix.maggio.library.util;

import java.io.File;
import java.net.URI;

public final class FileExtensionsKt {
    public static final String toFileUrl(File file) {
        URI uri = file.toURI();
        return uri.getScheme() + "://" + uri.getPath();
    }
}
