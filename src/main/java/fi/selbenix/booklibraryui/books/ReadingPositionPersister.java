package fi.selbenix.booklibraryui.books;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/*
An object of this class can read and write reading position markers from/to a file in the background.

The file is a JSON file, where data is stored as follows, keyed with book guid as a string:
{
    "guid 1": {
        "local": {
            "positionIndex": 1234   // legacy position index, read via positionIndexFromJson()
        },
        "chapterIndex": 1234,
        "paragraphIndex": 1234,
        "spanIndex": 1234,
        "characterIndex": 1234,
        "progress": 0.1234
    },
    "guid 2": { ... },
    (...)
}

Data is migrated from previous versions' format in migrateReadingPositionsIfNeeded().
*/

class ReadingPositionPersister {
    /**
     * Keys of the current format. The legacy index is stored under POSITION_INDEX_KEY inside a
     * nested "local" object, not at this level.
     */
    private static final String POSITION_INDEX_KEY = "positionIndex";
    private static final String POSITION_CHAPTER_INDEX = "chapterIndex";
    private static final String POSITION_PARAGRAPH_INDEX = "paragraphIndex";
    private static final String POSITION_SPAN_INDEX = "spanIndex";
    private static final String POSITION_CHARACTER_INDEX = "characterIndex";
    private static final String POSITION_PROGRESS = "progress";

    /**
     * Marks a missing or unreadable legacy index. A stored index of -1 cannot be told apart from a
     * missing one.
     */
    private static final int NOT_FOUND = -1;

    private final @NonNull File mFile;
    private final @NonNull Executor mMainThreadExecutor;     // Callback thread
    private final @NonNull Executor mFileSystemExecutor;     // Executor for file system access
    /**
     * Until loadPositions() runs, reads return empty results and stores are dropped.
     */
    private @Nullable JSONObject mPositions;    // In-memory copy of position data, null until positions are loaded

    /**
     * Initializes the position data persister.
     * This does not load any position data from disk into memory.
     *
     * @param file path in which to store positions data
     * @param mainThreadExecutor main thread handler, used to process callbacks
     * @param fileSystemExecutor file system executor
     */
    @MainThread
    public ReadingPositionPersister(@NonNull File file, @NonNull Executor mainThreadExecutor, @NonNull Executor fileSystemExecutor) {
        mFile = file;
        mMainThreadExecutor = mainThreadExecutor;
        mFileSystemExecutor = fileSystemExecutor;
    }

    /**
     * @return json holding the given legacy position index
     */
    @Nullable
    private static JSONObject jsonFromPositionIndex(int positionIndex) {
        try {
            JSONObject result = new JSONObject();

            // The legacy position index is stored in a separate field called "local".
            {
                JSONObject jsonObject = new JSONObject();
                // The nested object is put before it is filled. This works because the JSONObject
                // keeps the reference, so the later put still lands inside result.
                result.put("local", jsonObject);
                jsonObject.put(POSITION_INDEX_KEY, positionIndex);
            }

            return result;
        } catch (Exception e) {
            // Null makes the migration skip this book instead of aborting.
            return null;
        }
    }

    /**
     * @return json from position marker
     */
    @Nullable
    private static JSONObject jsonFromPositionMarker(@Nullable PositionMarker positionMarker, @Nullable PositionMarker existingMarker) {
        if (positionMarker == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            result.put(POSITION_CHAPTER_INDEX, positionMarker.getChapterIndex());
            result.put(POSITION_PARAGRAPH_INDEX, positionMarker.getParagraphIndex());
            result.put(POSITION_SPAN_INDEX, positionMarker.getSpanIndex());
            result.put(POSITION_CHARACTER_INDEX, positionMarker.getCharacterIndex());
            // Progress is stored as a double. The indices are read back as longs.
            result.put(POSITION_PROGRESS, positionMarker.getProgress());
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return position index from json
     */
    private static int positionIndexFromJson(@Nullable JSONObject positionData) {
        if (positionData == null) {
            return NOT_FOUND;
        }
        try {
            // Throws for entries in the current format, which have no "local" object, so those
            // yield NOT_FOUND.
            JSONObject childObject = positionData.getJSONObject("local");
            return childObject.getInt(POSITION_INDEX_KEY);
        } catch (JSONException e) {
            return NOT_FOUND;
        }
    }

    /**
     * @return position marker from json
     */
    @Nullable
    private static PositionMarker positionMarkerFromJson(@Nullable JSONObject positionData) {
        if (positionData == null) {
            return null;
        }
        try {
            // All four indices are required, and any missing one gives null. Progress is optional
            // and defaults to 0.
            return new PositionMarker(
                    positionData.getLong(POSITION_CHAPTER_INDEX),
                    positionData.getLong(POSITION_PARAGRAPH_INDEX),
                    positionData.getLong(POSITION_SPAN_INDEX),
                    positionData.getLong(POSITION_CHARACTER_INDEX),
                    positionData.optDouble(POSITION_PROGRESS, 0));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Loads position data from disk.
     * If data is invalid or missing, an empty file is created instead.
     */
    @AnyThread
    public void loadPositions() {
        // Reads the file synchronously, so it must run off the main thread.
        Assertions.assertNotMainThread();

        JSONObject positions = Helpers.loadJsonObject(mFile);
        if (positions != null) {
            mPositions = positions;
        } else {
            // File does not exist or is corrupt, create empty
            mPositions = new JSONObject();
            // This creates the file on disk. migrateReadingPositionsIfNeeded() only migrates while
            // the file is absent, so it has to run before this.
            Helpers.saveStringToDisk(mFile, mPositions.toString());
        }
    }

    static class BookInfo {
        final @NonNull Guid guid;
        final @NonNull File file;

        public BookInfo(@NonNull Guid guid, @NonNull File file) {
            this.guid = guid;
            this.file = file;
        }
    }

    /**
     * Migrates position data saved by previous versions of the app.
     * Positions from the {@link BookInfo} files are moved to one combined file, and the old files are deleted.
     */
    @AnyThread
    public void migrateReadingPositionsIfNeeded(@NonNull List<BookInfo> bookInfos) {
        Assertions.assertNotMainThread();

        // The existence of the combined file, even an empty one, marks migration as done.
        if (!mFile.exists()) {
            // Main file does not exist -> migrate position data
            JSONObject positions = new JSONObject();

            try {
                // Move positions from files to main JSON file
                for (BookInfo bookInfo : bookInfos) {
                    // Unreadable files, and files without a legacy index, are skipped and still
                    // deleted after a successful save.
                    JSONObject json = Helpers.loadJsonObject(bookInfo.file);
                    if (json != null) {
                        int positionIndex = positionIndexFromJson(json);
                        if (positionIndex != NOT_FOUND) {
                            JSONObject jsonFromPositionIndex = jsonFromPositionIndex(positionIndex);
                            if (jsonFromPositionIndex != null) {
                                // Entries are kept in the legacy "local" form. They become markers
                                // only when read through a PositionConverter.
                                positions.put(bookInfo.guid.toString(), jsonFromPositionIndex);
                            }
                        }
                    }
                }

                String jsonToDisk = positions.toString();
                Helpers.saveStringToDisk(mFile, jsonToDisk);
            } catch (Exception e) {
                Log.error(e);
                // Any failure returns before the deletion loop, so the per-book files are left in
                // place.
                return;
            }

            // Save successful, delete individual position files
            for (BookInfo bookInfo : bookInfos) {
                //noinspection ResultOfMethodCallIgnored
                bookInfo.file.delete();
            }
        }
    }

    /**
     * Reads position for a single book.
     *
     * @param guid id of the book which position is asked
     * @param callback marker for restored reading position, null if position marker was not saved
     */
    @MainThread
    public void readStoredPosition(@NonNull Guid guid, @Nullable PositionConverter positionConverter, @NonNull ReadStoredPositionCallback callback) {
        Log.verbose("Read position from path '" + mFile.getAbsolutePath() + "'.");

        // Positions are not loaded yet, so the callback runs synchronously on the calling thread
        // with null.
        if (mPositions == null) {
            callback.onReadStoredPosition(null);
            return;
        }

        mFileSystemExecutor.execute(() -> {
            JSONObject positionData = mPositions.optJSONObject(guid.toString());

            int positionIndex = positionIndexFromJson(positionData);
            // A legacy index takes precedence. The marker fields are parsed only when there is no
            // "local" index.
            @Nullable PositionMarker positionMarkerIfNoIndex = positionIndex == NOT_FOUND ? positionMarkerFromJson(positionData) : null;

            // The callback is always delivered through the main thread executor. The converter's
            // callback is passed straight through.
            mMainThreadExecutor.execute(() -> {
                if (positionMarkerIfNoIndex != null) {
                    callback.onReadStoredPosition(positionMarkerIfNoIndex);
                } else if (positionConverter != null && positionIndex != NOT_FOUND) {
                    // Legacy format read from file, needs a conversion to position marker
                    positionConverter.positionMarkerForPositionIndex(positionIndex, callback::onReadStoredPosition);
                } else {
                    // Position not found, for example because the guid is new
                    callback.onReadStoredPosition(null);
                }
            });
        });
    }

    /**
     * Reads positions for multiple books.
     * Books which position were not saved are not added to the callback map.
     *
     * @param bookIdentifiers ids of all books which position is asked
     * @param callback map with keys being guids of books which position was read, and values being the positions
     */
    @MainThread
    public void readStoredPositions(@NonNull List<Guid> bookIdentifiers, @NonNull ReadStoredPositionsCallback callback) {
        Log.verbose("Reading positions for multiple guids, count: " + bookIdentifiers.size());

        // Created here, filled on the file system executor, then handed to the callback on the
        // main thread.
        HashMap<Guid, PositionMarker> result = new HashMap<>();

        if (mPositions == null) {
            // Positions are not loaded yet, so an empty map is delivered synchronously.
            callback.onReadStoredPositions(result);
            return;
        }

        mFileSystemExecutor.execute(() -> {
            for (Guid bookIdentifier : bookIdentifiers) {
                // Entries holding only a legacy index give null here and are left out. This method
                // does no conversion.
                PositionMarker positionMarker = positionMarkerFromJson(mPositions.optJSONObject(bookIdentifier.toString()));
                if (positionMarker != null) {
                    result.put(bookIdentifier, positionMarker);
                }
            }

            mMainThreadExecutor.execute(() -> callback.onReadStoredPositions(result));
        });
    }

    /**
     * Saves position for a book to disk.
     *
     * @param guid book id which position is stored
     * @param positionMarker position to store
     */
    @AnyThread
    public void storePosition(@NonNull Guid guid, @NonNull PositionMarker positionMarker) {
        Log.verbose("Store position '" + positionMarker + "' to path '" + mFile.getAbsolutePath() + "'.");

        // Stores made before loadPositions() are dropped silently.
        if (mPositions == null) {
            return;
        }

        mFileSystemExecutor.execute(() -> {
            @Nullable PositionMarker existingMarker = null;
            try {
                // getJSONObject throws when the guid has no entry, which leaves existingMarker
                // null.
                existingMarker = positionMarkerFromJson(mPositions.getJSONObject(guid.toString()));
            } catch (JSONException e) {
                // No previous marker to compare
            }

            JSONObject positionData = jsonFromPositionMarker(positionMarker, existingMarker);
            if (positionData != null) {
                try {
                    // Replaces the whole entry, including any legacy "local" index, so later reads
                    // use the marker.
                    mPositions.put(guid.toString(), positionData);

                    String jsonString = mPositions.toString();
                    // The entire file is rewritten on every store.
                    Helpers.saveStringToDisk(mFile, jsonString);
                } catch (JSONException e) {
                    Log.error(e);
                }
            }
        });
    }
}
