/*
 * Maps a base directory to the fixed locations of audiobook data. Each method nests a named
 * subdirectory under the audiobooks directory of that base, except the playing positions file,
 * which sits directly in the base directory. No method creates or checks anything on disk; they
 * only build File paths.
 */
package fi.selbenix.booklibraryui.audiobooks;

import java.io.File;

public final class FileProvider {
    public static final FileProvider INSTANCE = new FileProvider();

    private FileProvider() {
    }

    public final File audiobooksDirectory(File file) {
        return new File(file, "richie-audiobooks-v2");
    }

    public final File albumMetadataContentsDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "metadata-albums");
    }

    public final File coverImageDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "covers-2");
    }

    public final File downloadTempDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "downloads");
    }

    /**
     * Kept apart from coverImageDirectory, so deleting the legacy covers directory leaves current
     * covers untouched.
     */
    public final File legacyCoverImageDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "covers");
    }

    public final File licenseDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "licenses");
    }

    public final File playingPositionsFile(File fileDirectory) {
        return new File(fileDirectory, "playing-positions.json");
    }

    public final File trackContentsDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "tracks");
    }

    public final File trackMetadataContentsDirectory(File fileDirectory) {
        return new File(audiobooksDirectory(fileDirectory), "metadata-tracks");
    }
}
