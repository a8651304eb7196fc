/*
 * Persists track and album metadata as one JSON file per item, named from the item's Guid, in two
 * separate directories. Saves and deletes are queued on the background executor and return at
 * once. load reads both directories synchronously and must not run on the main thread, so whether
 * it sees writes that are still queued depends on when the executor runs them. load keys each
 * result by the Guid decoded from the file's content, not by the file name.
 */
package fi.selbenix.booklibraryui.audiobooks;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlinx.serialization.json.Json;

/** Class that manages persisting and loading track and album metadata. */
public final class TrackMetadataStore {
    private final File trackMetadataContentsDirectory;
    private final File albumMetadataContentsDirectory;
    private final Executor backgroundExecutor;
    private final Json jsonSerialization;

    public TrackMetadataStore(File trackMetadataContentsDirectory, File albumMetadataContentsDirectory, Executor backgroundExecutor, Json jsonSerialization) {
        this.trackMetadataContentsDirectory = trackMetadataContentsDirectory;
        this.albumMetadataContentsDirectory = albumMetadataContentsDirectory;
        this.backgroundExecutor = backgroundExecutor;
        this.jsonSerialization = jsonSerialization;
    }

    
    public final void save(List<Track> tracks) {
        // The list is read when the task runs, not when save is called, so changes made to the
        // list before then are seen by the task.
        this.backgroundExecutor.execute(() -> {
                    for (Track track : tracks) {
                        TrackMetadata trackMetadata = new TrackMetadata(track, 1);
                        String encodedString = this.jsonSerialization.encodeToString(TrackMetadata.Companion.serializer(), trackMetadata);
                        Helpers.saveStringToDisk(this.trackMetadataFile(track.getGuid()), encodedString);
                    }
                });
    }

    private final File trackMetadataFile(Guid trackIdentifier) {
        // The file name is the Guid's string form plus ".json", so save and delete for the same
        // Guid reach the same file.
        return new File(this.trackMetadataContentsDirectory, trackIdentifier + ".json");
    }

    
    public final void save(Album album) {
        this.backgroundExecutor.execute(() -> {
                    AlbumMetadata albumMetadata = new AlbumMetadata(album, 1);
                    String encodedString = this.jsonSerialization.encodeToString(AlbumMetadata.Companion.serializer(), albumMetadata);
                    Helpers.saveStringToDisk(this.albumMetadataFile(album.getGuid()), encodedString);
                });
    }

    private final File albumMetadataFile(Guid albumIdentifier) {
        return new File(this.albumMetadataContentsDirectory, albumIdentifier + ".json");
    }

    /** Load all tracks on disk and return a TrackLibraryMetadata. */
    
    public final TrackLibraryMetadata load() {
        // A directory that cannot be created only causes a warning; loading continues, and the
        // null check on listFiles below then yields an empty result.
        Assertions.assertNotMainThread();
        if (!this.trackMetadataContentsDirectory.exists() && !this.trackMetadataContentsDirectory.mkdirs()) {
            Log.warn(new Log.LogMessage() {
                @Override
                public final String message() {
                    return TrackMetadataStore.createTrackMetadataDirMessage();
                }
            });
        }

        if (!this.albumMetadataContentsDirectory.exists() && !this.albumMetadataContentsDirectory.mkdirs()) {
            Log.warn(new Log.LogMessage() {
                @Override
                public final String message() {
                    return TrackMetadataStore.createAlbumMetadataDirMessage();
                }
            });
        }

        Map<Guid, Track> trackMetadata = new LinkedHashMap<>();
        // listFiles returns null when the path is not a directory or an I/O error occurs; an empty
        // array instead makes the loop run zero times.
        File[] trackFiles = this.trackMetadataContentsDirectory.listFiles();
        if (trackFiles == null) {
            trackFiles = new File[0];
        }

        for (File file : trackFiles) {
            TrackMetadata metadata;
            // A file that cannot be read or decoded is logged and skipped, so one bad file does
            // not stop the rest from loading.
            try {
                String jsonString = Helpers.loadStringFromDisk(file);
                metadata = this.jsonSerialization.decodeFromString(TrackMetadata.Companion.serializer(), jsonString);
            } catch (Exception e) {
                Log.warn(e);
                continue;
            }

            // If two files decode to the same Guid, the later one in listFiles order replaces the
            // earlier. The LinkedHashMap keeps listFiles order, which File does not define.
            trackMetadata.put(metadata.getTrack().getGuid(), metadata.getTrack());
        }

        Map<Guid, Album> albumMetadata = new LinkedHashMap<>();
        File[] albumFiles = this.albumMetadataContentsDirectory.listFiles();
        if (albumFiles == null) {
            albumFiles = new File[0];
        }

        for (File file : albumFiles) {
            AlbumMetadata metadata;
            try {
                String jsonString = Helpers.loadStringFromDisk(file);
                metadata = this.jsonSerialization.decodeFromString(AlbumMetadata.Companion.serializer(), jsonString);
            } catch (Exception e) {
                Log.warn(e);
                continue;
            }

            // Albums follow the same rules as tracks: they are keyed by decoded Guid, and the
            // later duplicate wins.
            albumMetadata.put(metadata.getAlbum().getGuid(), metadata.getAlbum());
        }

        return new TrackLibraryMetadata(trackMetadata, albumMetadata);
    }

    
    public final void deleteTracks(List<Guid> tracks) {
        this.backgroundExecutor.execute(() -> {
                    for (Guid guid : tracks) {
                        File file = this.trackMetadataFile(guid);
                        // delete also returns false when the file does not exist, so deleting a
                        // track that was never saved logs a warning too; the loop goes on with the
                        // remaining Guids.
                        if (!file.delete()) {
                            Log.warn(new Log.LogMessage() {
                                @Override
                                public final String message() {
                                    return TrackMetadataStore.deleteFailureMessage(file);
                                }
                            });
                        }
                    }
                });
    }

    
    public final void deleteAlbum(Guid guid) {
        this.backgroundExecutor.execute(() -> {
                    File file = this.albumMetadataFile(guid);
                    // As with tracks, a missing file also produces the warning.
                    if (!file.delete()) {
                        Log.warn(new Log.LogMessage() {
                            @Override
                            public final String message() {
                                return TrackMetadataStore.deleteFailureMessage(file);
                            }
                        });
                    }

                });
    }

    private static final String createTrackMetadataDirMessage() {
        return "Could not create track metadata dir.";
    }

    private static final String createAlbumMetadataDirMessage() {
        return "Could not create track metadata dir.";
    }

    /**
     * Package-private and static so the LogMessage adapter class can build the same text, e.g.
     * "Could not delete: " followed by the file's path.
     */
    static final String deleteFailureMessage(File file) {
        return "Could not delete: " + file;
    }
}
