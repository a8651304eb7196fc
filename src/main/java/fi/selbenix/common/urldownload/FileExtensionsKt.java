package fi.selbenix.common.urldownload;

import java.io.File;

public final class FileExtensionsKt {

    /**
     * Returns true if the path already exists, even as a plain file, or if the directories were
     * created.
     */
    public static final boolean ensureDirExists(File file) {
        return file.exists() || file.mkdirs();
    }
}
