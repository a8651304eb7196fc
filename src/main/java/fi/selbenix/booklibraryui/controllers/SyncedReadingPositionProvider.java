/*
 * Wraps a PositionSyncService to answer, for each book, the latest reading position on this device
 * or on another device. It also signals when the server's synced positions of one media type
 * change. Book ids are reduced to their UUID before the service is asked. The change signal maps
 * each sync state to its matching positions, drops repeats, moves delivery onto the UI executor
 * and emits only Unit.
 */
package fi.selbenix.booklibraryui.controllers;

import fi.selbenix.booklibraryui.position.ContentPosition;
import fi.selbenix.booklibraryui.position.ContentPositions;
import fi.selbenix.booklibraryui.position.MediaType;
import fi.selbenix.booklibraryui.position.Position;
import fi.selbenix.booklibraryui.position.PositionSyncService;
import fi.selbenix.booklibraryui.position.PositionSyncState;
import fi.selbenix.booklibraryui.position.ServerState;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Guid;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.EmptyList;

public final class SyncedReadingPositionProvider {
   private final PositionSyncService syncService;

   public SyncedReadingPositionProvider(PositionSyncService syncService) {
      if (syncService == null) {
         throw new NullPointerException("syncService");
      }
      this.syncService = syncService;
   }

   /** Returns the server's synced positions that hold a position of the given media type. */
   private static List positionsOfType(MediaType mediaType, PositionSyncState state) {
      // If any level is missing (the server state, its content positions, or their position list),
      // the result is an empty list instead of null.
      ServerState serverState = state.getServerState();
      if (serverState != null) {
         ContentPositions contentPositions = serverState.getContentPositions();
         if (contentPositions != null) {
            Iterable positions = contentPositions.getPositions();
            if (positions != null) {
               ArrayList list = new ArrayList<>();
               for (Object item : positions) {
                  ContentPosition position = (ContentPosition) item;
                  boolean matches;
                  // A position matches when the field for the requested media type is non-null.
                  switch (mediaType) {
                     case EPUB:
                        matches = position.getPosition().getEpub() != null;
                        break;
                     case AUDIO:
                        matches = position.getPosition().getAudio() != null;
                        break;
                     case EPUB3:
                        matches = position.getPosition().getEpub3() != null;
                        break;
                     default:
                        // Reached only for a MediaType constant that is not handled above.
                        throw new NoWhenBranchMatchedException();
                  }
                  if (matches) {
                     list.add(position);
                  }
               }
               return list;
            }
         }
      }
      // Kotlin's EmptyList equals any other empty list, so distinctUntilChanged treats consecutive
      // empty results as unchanged, even when one of them is an empty ArrayList.
      return EmptyList.INSTANCE;
   }

   /**
    * Returns null when the Guid has no UUID; otherwise returns whatever the service gives for that
    * UUID.
    */
   public final Position latestPositionOnOtherDevice(Guid bookId) {
      if (bookId == null) {
         throw new NullPointerException("bookId");
      }
      UUID uuid = bookId.getUuid();
      return uuid != null ? syncService.latestPositionOnOtherDevice(uuid) : null;
   }

   /**
    * Works like latestPositionOnOtherDevice, but asks for this device's latest position.
    */
   public final Position latestPositionOnThisDevice(Guid bookId) {
      if (bookId == null) {
         throw new NullPointerException("bookId");
      }
      UUID uuid = bookId.getUuid();
      return uuid != null ? syncService.latestPositionOnThisDevice(uuid) : null;
   }

   public final Observable<Unit> updatedObservable(MediaType mediaType) {
      if (mediaType == null) {
         throw new NullPointerException("mediaType");
      }
      Observable stateObservable = this.syncService.getStateObservable();
      // Each emitted sync state becomes the list of its positions of the requested type.
      Observable mapObservable = stateObservable.map((state) -> {
         return positionsOfType(mediaType, (PositionSyncState)state);
      });
      // Uses List.equals, so a state change that leaves the matching positions equal element by
      // element (under ContentPosition's equals) emits nothing.
      Observable distinctUntilChanged = mapObservable.distinctUntilChanged();
      // The 1 ms delay on a scheduler built from the UI executor delivers each change on that
      // executor, not on the thread that emitted the state.
      Observable<List> observable = distinctUntilChanged.delay(1, TimeUnit.MILLISECONDS, Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor()));
      // Subscribers receive only Unit, never the positions themselves.
      return observable.map((positions) -> {
         return Unit.INSTANCE;
      });
   }
}
