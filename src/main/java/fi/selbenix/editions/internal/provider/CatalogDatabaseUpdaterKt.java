package fi.selbenix.editions.internal.provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ExecutorWriteContext;
import unnamed.WriteContext;

public final class CatalogDatabaseUpdaterKt {
    /**
     * One shared single-thread executor, so writes queued on this context run one at a time in
     * submission order.
     */
    private static final WriteContext fsWriteContext;

    static {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        fsWriteContext = new ExecutorWriteContext(newSingleThreadExecutor);
    }

    public static final WriteContext getFsWriteContext() {
        return fsWriteContext;
    }
}
