/*
 * Keeps a book's guid, optional archive URL and optional archive version as one JSON object in a
 * file inside the book directory. load rebuilds an instance from that file; callers change the URL
 * or version through the setters and then call save, which rewrites the whole file with only the
 * fields that are set.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a downloaded book keeps about itself, in metadata.json in its directory: its guid, the URL
 * of its archive and the archive's version.
 */
class Metadata {
    private static final String FILE_NAME = "metadata.json";
    private static final String GUID_KEY = "guid";
    private static final String URL_KEY = "url";
    private static final String ARCHIVE_VERSION_KEY = "archiveVersion";

    private final File mFile;
    private final Guid mGuid;
    @Nullable
    private URL mUrl;
    @Nullable
    private Integer mArchiveVersion;

    Metadata(@NonNull File bookDirectory, @NonNull Guid guid) {
        mFile = new File(bookDirectory, FILE_NAME);
        mGuid = guid;
    }

    /** The metadata saved in bookDirectory, or null when there is none or it cannot be read. */
    @Nullable
    static Metadata load(@NonNull File bookDirectory) {
        JSONObject json = new File(bookDirectory, FILE_NAME).exists() ? Helpers.loadJsonObject(new File(bookDirectory, FILE_NAME)) : null;
        // A missing guid key still yields a string here, so the null check on newGuid's result is
        // what rejects metadata without a usable guid.
        Guid guid = json != null ? Guid.Companion.newGuid(json.optString(GUID_KEY)) : null;
        if (guid == null) {
            return null;
        }
        Metadata metadata = new Metadata(bookDirectory, guid);
        try {
            // A URL that cannot be parsed throws, and the whole metadata is dropped rather than
            // just the URL.
            metadata.mUrl = json.has(URL_KEY) ? new URL(json.getString(URL_KEY)) : null;
        } catch (MalformedURLException | JSONException e) {
            return null;
        }
        // optInt turns a value that is not a number into 0, so the version counts as present.
        metadata.mArchiveVersion = json.has(ARCHIVE_VERSION_KEY) ? json.optInt(ARCHIVE_VERSION_KEY) : null;
        return metadata;
    }

    @NonNull
    Guid getGuid() {
        return mGuid;
    }

    @Nullable
    URL getUrl() {
        return mUrl;
    }

    void setUrl(@Nullable URL url) {
        mUrl = url;
    }

    boolean hasArchiveVersion() {
        return mArchiveVersion != null;
    }

    /**
     * Check hasArchiveVersion first, because unboxing a null Integer throws NullPointerException.
     */
    int getArchiveVersion() {
        return mArchiveVersion;
    }

    void setArchiveVersion(int archiveVersion) {
        mArchiveVersion = archiveVersion;
    }

    void save() throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put(GUID_KEY, mGuid.toString());
        if (mUrl != null) {
            json.put(URL_KEY, mUrl.toString());
        }
        if (mArchiveVersion != null) {
            json.put(ARCHIVE_VERSION_KEY, mArchiveVersion.intValue());
        }
        // A false result from the helper becomes an IOException, so callers handle one failure
        // path.
        if (!Helpers.saveStringToDisk(mFile, json.toString())) {
            throw new IOException("Could not write " + mFile.getAbsolutePath());
        }
    }
}
