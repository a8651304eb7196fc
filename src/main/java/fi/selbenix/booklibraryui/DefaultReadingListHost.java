/*
 * Keeps a reading list of book GUIDs and persists it as a string set in private SharedPreferences.
 * The constructor rebuilds the list from the stored GUID strings. onDidUpdateReadingList writes
 * the new list back and replaces the in-memory copy that readingList returns. Only GUIDs are
 * stored, so item dates and order do not survive between runs.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.booklibraryui.model.ReadingList;
import fi.selbenix.booklibraryui.model.ReadingListHost;
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem;
import fi.selbenix.common.Guid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class DefaultReadingListHost implements ReadingListHost {
    private final SharedPreferences preferences;
    private ReadingList readingList;

    public DefaultReadingListHost(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_reading_list", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
        // With an empty-set default, a missing key yields an empty list rather than no list.
        Set<String> stringSet = sharedPreferences.getStringSet("reading_list_guids", SetsKt.emptySet());
        ArrayList readingListItems = null;
        ArrayList<Guid> readingListGuids = null;
        if (stringSet != null) {
            readingListGuids = new ArrayList<>();
            for (String guidString : stringSet) {
                // Strings that newGuid cannot parse come back as null and are skipped, so they do
                // not stop construction.
                Guid guid = Guid.Companion.newGuid(guidString);
                if (guid != null) {
                    readingListGuids.add(guid);
                }
            }
        }
        if (readingListGuids != null) {
            // Every restored item gets the same timestamp, the moment of construction, because no
            // per-item date is stored.
            Date date = new Date();
            ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(readingListGuids, 10));
            Iterator it = readingListGuids.iterator();
            while (it.hasNext()) {
                items.add(new ReadingListItem((Guid) it.next(), date));
            }
            readingListItems = items;
        }
        if (readingListItems != null) {
            // readingList stays null only if the stored set itself comes back null.
            this.readingList = new ReadingList(readingListItems, null);
        }
    }

    @Override // fi.selbenix.booklibraryui.model.ReadingListHost
    public ReadingListHost.EmptyListPlaceholderStrings emptyListPlaceholder() {
        return null;
    }

    @Override // fi.selbenix.booklibraryui.model.ReadingListHost
    public void onDidUpdateReadingList(ReadingList newList, ReadingList oldList) {
        Iterable bookGuids = newList.getBookGuids();
        Collection<String> guidStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bookGuids, 10));
        for (Guid guid : (Iterable<Guid>) bookGuids) {
            guidStrings.add(guid.toString());
        }
        // Converting to a set collapses duplicate GUIDs into one entry.
        Set set = CollectionsKt.toSet(guidStrings);
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putStringSet("reading_list_guids", set);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        edit.apply();
        this.readingList = newList;
    }

    @Override // fi.selbenix.booklibraryui.model.ReadingListHost
    public void onEmptyListPlaceholderButtonClicked() {
    }

    @Override // fi.selbenix.booklibraryui.model.ReadingListHost
    public ReadingList readingList() {
        return this.readingList;
    }
}
