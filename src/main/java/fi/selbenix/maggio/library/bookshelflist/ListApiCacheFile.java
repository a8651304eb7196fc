/*
 * Persists the list API cache as a string in one file given at construction, passing reads and
 * writes to the shared disk helpers.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.Helpers;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ListApiCacheFile implements ListApiCachePersistence {

    private final File file;

    public ListApiCacheFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
    }

    @Override
    public void save(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Helpers.saveStringToDisk(file, data);
    }

    @Override
    public void delete() {
        // The boolean result of File.delete is ignored, so deleting a file that is missing raises
        // no error.
        file.delete();
    }

    @Override
    public String read() {
        return Helpers.loadStringFromDisk(file);
    }
}
