package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;

import fi.selbenix.common.Guid;

import java.io.File;

/**
 * Holds an EPUB 3 {@link File} and its unique identifier {@link Guid}
 */

public final class Epub3 {
    @NonNull
    private final Guid guid;

    @NonNull
    private final File file;

    /**
     * Both values are fixed at construction and never null, so an Epub3 always names one book
     * file.
     */
    public Epub3(@NonNull Guid guid, @NonNull File file) {
        this.guid = guid;
        this.file = file;
    }

    @NonNull
    public final File getFile() {
        return file;
    }

    /**
     * @return {@link Guid} of the {@link #file}
     */
    @NonNull
    public final Guid getGuid() {
        return guid;
    }
}
