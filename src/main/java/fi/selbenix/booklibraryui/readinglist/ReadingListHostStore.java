/*
 * Presents a ReadingListHost as a ReadingListStore. Reads go straight to the host. update first
 * tells the host about the change, then each registered listener. refresh and clear do nothing
 * here. Listeners sit in a LinkedHashSet, so adding the same listener twice still yields one
 * notification, and notifications follow insertion order.
 */
package fi.selbenix.booklibraryui.readinglist;

import fi.selbenix.booklibraryui.model.ReadingList;
import fi.selbenix.booklibraryui.model.ReadingListHost;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class ReadingListHostStore implements ReadingListStore {
    private final Set<ReadingListDidUpdateListener> listeners;
    private final ReadingListHost readingListHost;

    public ReadingListHostStore(ReadingListHost readingListHost) {
        this.readingListHost = readingListHost;
        this.listeners = new LinkedHashSet<>();
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public ReadingList getReadingList() {
        return getReadingListHost().readingList();
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public void addListener(ReadingListDidUpdateListener listener) {
        this.listeners.add(listener);
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public void removeListener(ReadingListDidUpdateListener listener) {
        this.listeners.remove(listener);
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public void refresh() {
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public ReadingListHost getReadingListHost() {
        return this.readingListHost;
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public void update(ReadingList newList, ReadingList oldList) {
        // The host is told before any listener, so listeners see the host already updated.
        getReadingListHost().onDidUpdateReadingList(newList, oldList);
        // Iterate over a copy so listeners may unregister themselves.
        for (ReadingListDidUpdateListener readingListDidUpdateListener : CollectionsKt.toSet(this.listeners)) {
            // Every notification from this store passes false as the third argument.
            readingListDidUpdateListener.onUpdate(newList, oldList, false);
        }
    }

    @Override // fi.selbenix.booklibraryui.readinglist.ReadingListStore
    public void clear() {
    }
}
