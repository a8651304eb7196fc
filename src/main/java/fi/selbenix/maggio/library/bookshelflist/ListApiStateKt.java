/*
 * Keeps sets of ListApiItem unique by id: dedupes an incoming list, removes entries by id, and
 * replaces an entry with one sharing its id.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ListApiStateKt {

    /**
     * Removes every item whose id equals id, compared null-safely with areEqual; removal goes
     * through the iterator so the set can change during the loop.
     */
    public static final void removeId(Set<ListApiItem> set, final String id) {
        Iterator<ListApiItem> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (Intrinsics.areEqual(iterator.next().getId(), id)) {
                iterator.remove();
            }
        }
    }

    public static final void replace(Set<ListApiItem> list, ListApiItem replacement) {
        removeId(list, replacement.getId());
        list.add(replacement);
    }

    /**
     * Keeps the first item for each id in list order and logs each later duplicate, so ids a, b, a
     * yield the a and b items and log one error.
     */
    public static final Set<ListApiItem> uniqueById(List<ListApiItem> list, final String listName) {
        Set ids = new LinkedHashSet();
        Set<ListApiItem> uniqueItems = new LinkedHashSet<>();
        Iterator<ListApiItem> i = list.iterator();
        while (i.hasNext()) {
            ListApiItem item = i.next();
            if (ids.add(item.getId())) {
                uniqueItems.add(item);
            } else {
                Log.error("List API list " + listName + " contains item " + item.getId() + " more than once");
            }
        }

        return uniqueItems;
    }
}
