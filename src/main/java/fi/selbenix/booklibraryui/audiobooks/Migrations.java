/*
 * Moves cover images from the legacy per-album layout to the current layout and then removes the
 * legacy directory. The legacy CoverImageStore maps an album GUID to its old file, and the current
 * one maps a cover URL to its new file. Failures for single albums are logged as warnings and
 * never stop the loop.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.List;

/**
 * Implementation contains logic to migrate from local storage to another
 */
public final class Migrations {

    private final CoverImageStore coverImageStore;
    private final File legacyCoverImageDir;
    private final CoverImageStore legacyCoverImageStore;

    public Migrations(CoverImageStore legacyCoverImageStore, File legacyCoverImageDir, CoverImageStore coverImageStore) {
        this.legacyCoverImageStore = legacyCoverImageStore;
        this.legacyCoverImageDir = legacyCoverImageDir;
        this.coverImageStore = coverImageStore;
    }

    /**
     * Moves cover images stored under album GUID based filenames to filenames derived from the
     * cover image URL, then deletes the legacy cover image directory.
     */
    public final void migrateGuidCoverFilesToUrlHashCoverFiles(List<Album> albums) {
        for (Album album : albums) {
            File legacyFile = this.legacyCoverImageStore.legacyCoverImageFile(album.getGuid());
            // Albums lacking a legacy file or a cover URL are skipped, since the new file name
            // needs the URL.
            if (legacyFile.exists() && album.getCoverImageUrl() != null) {
                File destFile = this.coverImageStore.coverImageFile(album.getCoverImageUrl());
                // An existing target wins: the legacy file is not moved, so it is lost when the
                // directory is deleted below.
                if (destFile.exists()) {
                    Log.warn(() -> targetExistsMessage(legacyFile, destFile));
                } else {
                    // renameTo returns false instead of throwing, for example across file systems.
                    if (!legacyFile.renameTo(destFile)) {
                        Log.warn(() -> moveFailedMessage(legacyFile, destFile));
                    } else {
                        Log.debug(() -> migratedMessage(album, destFile));
                    }
                }
            }
        }
        // Runs after the loop, even after failures or for an empty list, so any unmigrated legacy
        // cover is discarded.
        Helpers.deleteDirectory(this.legacyCoverImageDir);
        Log.debug(() -> migrationCompletedMessage());
    }

    private static String targetExistsMessage(File legacyFile, File destFile) {
        return "Target file for '" + legacyFile + "' already exists: '" + destFile + "'";
    }

    private static String moveFailedMessage(File legacyFile, File destFile) {
        return "Could not move '" + legacyFile + "' to '" + destFile + "'";
    }

    private static String migratedMessage(Album album, File destFile) {
        return "Migrated cover image for album '" + album.getGuid() + "' to file: '" + destFile + "'";
    }

    private static String migrationCompletedMessage() {
        return "Migration completed.";
    }
}
