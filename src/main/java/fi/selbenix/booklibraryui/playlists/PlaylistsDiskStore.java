/*
 * Keeps playlists on disk as one JSON file per guid inside a single directory. Each public method
 * wraps its work in a Single that moves to the background scheduler for file access and back to
 * the main scheduler to deliver the result. The save methods write through savePlaylist, and read
 * parses the whole directory back into a guid-keyed map. Gson is derived from the caller's
 * instance with Date adapters added for this store only.
 */
package fi.selbenix.booklibraryui.playlists;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncDateDeserializerFactory;
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncDateSerializer;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.Scheduler;
import fi.selbenix.rxjava.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;


public final class PlaylistsDiskStore {
   private final File playlistsDirectory;
   private final Scheduler mainScheduler;
   private final Scheduler backgroundScheduler;
   private final Gson gson;

   public PlaylistsDiskStore(File playlistsDirectory, Gson gson, Scheduler mainScheduler, Scheduler backgroundScheduler) {
      this.playlistsDirectory = playlistsDirectory;
      this.mainScheduler = mainScheduler;
      this.backgroundScheduler = backgroundScheduler;
      // newBuilder starts from the given Gson's settings and leaves that instance unchanged.
      GsonBuilder builder = gson.newBuilder();
      builder.registerTypeAdapter(Date.class, new ReadingListSyncDateSerializer());
      builder.registerTypeAdapter(Date.class, ReadingListSyncDateDeserializerFactory.INSTANCE.create());
      this.gson = builder.create();
   }

   private final Map<Guid, PlaylistResponse> mapPlaylistsByGuid(List<PlaylistResponse> playlists) {
      // Sizes the map so it need not grow: 30 playlists give a capacity of 41, and small lists are
      // raised to 16.
      int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(playlists, 10));
      int capacity = mapCapacity < 16 ? 16 : mapCapacity;
      // LinkedHashMap keeps list order; a repeated guid overwrites the earlier value but keeps the
      // first position.
      Map<Guid, PlaylistResponse> destination = new LinkedHashMap<>(capacity);

      for (PlaylistResponse playlist : playlists) {
         destination.put(playlist.getGuid(), playlist);
      }

      return destination;
   }

   private final File playlistFile(Guid guid) {
      // The same guid-plus-".json" path is used for save and delete, so a resave overwrites the
      // old file.
      return new File(this.playlistsDirectory, guid + ".json");
   }

   // Unreadable files are logged and skipped
   private final Map<Guid, PlaylistResponse> readPlaylists(File directory) {
      List<PlaylistResponse> playlists = new ArrayList<>();
      File[] files = directory.listFiles();
      // listFiles returns null when the directory is missing or cannot be listed, which yields an
      // empty map.
      if (files == null) {
         files = new File[0];
      }

      for (File file : files) {
         PlaylistResponse result = null;

         try {
            // Every entry in the directory is parsed, whatever its extension.
            result = this.gson.fromJson(Helpers.loadStringFromDisk(file), PlaylistResponse.class);
         } catch (Throwable e) {
            Log.warn(e);
         }

         if (result != null) {
            playlists.add(result);
         }
      }

      return this.mapPlaylistsByGuid(playlists);
   }

   /**
    * Reports failure as a null value instead of an error.
    */
   private final PlaylistResponse savePlaylistOrNull(PlaylistResponse playlist) {
      if (this.savePlaylist(playlist)) {
         return playlist;
      } else {
         Log.error("could not save playlist");
         return null;
      }
   }

   /**
    * Stops at the first failed write, leaving later playlists unwritten. Both outcomes return a
    * map of every playlist in the response, so the failure shows only in the log.
    */
   private final Map<Guid, PlaylistResponse> saveAllPlaylists(PlaylistsResponse response) {
      List<PlaylistResponse> playlists = response.getPlaylists();
      if (playlists.isEmpty()) {
         Log.debug(() -> "Playlists saved successfully");
         return this.mapPlaylistsByGuid(response.getPlaylists());
      } else {
         boolean allSaved = true;
         for (PlaylistResponse playlist : playlists) {
            if (!this.savePlaylist(playlist)) {
               allSaved = false;
               break;
            }
         }

         if (allSaved) {
            Log.debug(() -> "Playlists saved successfully");
            return this.mapPlaylistsByGuid(response.getPlaylists());
         } else {
            Log.warn(() -> "Errors saving playlists");
            return this.mapPlaylistsByGuid(response.getPlaylists());
         }
      }
   }

   private final boolean savePlaylist(PlaylistResponse playlist) {
      // Creates the directory lazily, which also recreates it after clear removed it.
      if (!this.playlistsDirectory.exists() && !this.playlistsDirectory.mkdirs()) {
         Log.error(() -> "Could not create playlists dir");
         return false;
      } else {
         return Helpers.saveStringToDisk(this.playlistFile(playlist.getGuid()), this.gson.toJson(playlist));
      }
   }

   public final Single<Boolean> clear() {
      // Removes the whole directory with every playlist file in it.
      return Single.just(this.playlistsDirectory).observeOn(this.backgroundScheduler).map(directory -> Helpers.deleteDirectory(directory)).observeOn(this.mainScheduler);
   }

   public final Single<Boolean> delete(Guid guid) {
      // The emitted guid only starts the chain; File.delete gives false when no file exists.
      return Single.just(guid).observeOn(this.backgroundScheduler).map(ignored -> this.playlistFile(guid).delete()).observeOn(this.mainScheduler);
   }

   public final Single<Map<Guid, PlaylistResponse>> read() {
      return Single.just(this.playlistsDirectory).observeOn(this.backgroundScheduler).map(directory -> this.readPlaylists(directory)).observeOn(this.mainScheduler);
   }

   public final Single<PlaylistResponse> save(PlaylistResponse playlist) {
      return Single.just(playlist).observeOn(this.backgroundScheduler).map(this::savePlaylistOrNull).observeOn(this.mainScheduler);
   }

   public final Single<Map<Guid, PlaylistResponse>> save(PlaylistsResponse playlists) {
      return Single.just(playlists).observeOn(this.backgroundScheduler).map(this::saveAllPlaylists).observeOn(this.mainScheduler);
   }
}
