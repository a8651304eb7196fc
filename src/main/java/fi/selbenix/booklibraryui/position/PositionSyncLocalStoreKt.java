/*
 * Holds one shared StoredData instance built from an empty map.
 */
package fi.selbenix.booklibraryui.position;

import kotlin.collections.MapsKt;

public final class PositionSyncLocalStoreKt {
    final static StoredData emptyData = new StoredData(MapsKt.emptyMap());
}
