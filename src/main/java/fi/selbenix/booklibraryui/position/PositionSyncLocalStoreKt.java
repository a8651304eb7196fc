package fi.selbenix.booklibraryui.position;

import unnamed.qx3;

public final class PositionSyncLocalStoreKt {
    /**
     * Created once at class load and shared by every user of emptyData.
     */
    final static StoredData emptyData = new StoredData(qx3.o);
}
