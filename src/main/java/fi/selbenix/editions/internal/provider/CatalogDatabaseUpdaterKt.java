/*
 * Holds one coroutine dispatcher, built when the class loads and backed by a single-thread
 * executor, so tasks dispatched on it run one at a time in the order queued.
 */
package fi.selbenix.editions.internal.provider;

import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class CatalogDatabaseUpdaterKt {
    private static final ExecutorCoroutineDispatcher fsWriteContext;

    static {
        fsWriteContext = ExecutorsKt.from(Executors.newSingleThreadExecutor());
    }

    public static final ExecutorCoroutineDispatcher getFsWriteContext() {
        return fsWriteContext;
    }
}
