package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.Helpers;

import java.io.File;

import kotlin.ResultKt;

/**
 * Persists the list API cache as a single string in one file.
 */
public final class ListAPICacheFile implements ListAPICachePersistence {

    private final File file;

    public ListAPICacheFile(File file) {
        ResultKt.checkNotNullParameter(file, "file");
        this.file = file;
    }

    @Override
    public void save(String data) {
        ResultKt.checkNotNullParameter(data, "data");
        Helpers.saveStringToDisk(file, data);
    }

    @Override
    public void delete() {
        // The result of the deletion is not checked.
        file.delete();
    }

    @Override
    public String read() {
        // ListAPICache treats a null result as an error.
        return Helpers.loadStringFromDisk(file);
    }
}
