/*
 * Maps a path inside the book onto a file under directory and reads the whole file into memory in
 * one call.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

import fi.selbenix.common.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a book's files as they lie on disk under its contents directory.
 */
class DiskFileDataProvider implements FileDataProvider {
    private final File mDirectory;

    DiskFileDataProvider(File directory) {
        mDirectory = directory;
    }

    @Nullable
    @Override
    public byte[] dataForFile(String path) {
        File file = new File(mDirectory, path);
        // Directories and missing paths give null without logging, and only a failed read is
        // logged, with the file's absolute path.
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Log.error("Reading book file failed: " + file.getAbsolutePath(), e);
            return null;
        }
    }
}
