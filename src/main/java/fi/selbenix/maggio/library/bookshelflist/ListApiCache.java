/*
 * Keeps one list string in persistent storage, by default a file, and does all storage work on the
 * shared file-system executor from ExecutorPool. cache and delete queue their work and return at
 * once, while read returns a Single whose subscription queues the read and reports the stored text
 * or the error from the executor's thread.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;

import java.io.File;
import java.util.concurrent.Executor;

public final class ListApiCache {
    public static final int $stable = 8;
    private final Executor fsExecutor;
    private final ListApiCachePersistence persistence;

    public ListApiCache(File file) {
        this((ListApiCachePersistence)new ListApiCacheFile(file));
    }

    public ListApiCache(ListApiCachePersistence persistence) {
        persistence.getClass();
        this.persistence = persistence;
        this.fsExecutor = ExecutorPool.INSTANCE.getFsExecutor();
    }

    // Entry points called from the shared synthetic lambda classes
    public static void $r8$lambda$47zRlpeVytMicuU8VeLieDhGdPc(ListApiCache cache) {
        deleteList(cache);
    }

    public static void $r8$lambda$AEpCpH58PP5Ne46_1i4ufrmUi2A(ListApiCache cache, String list) {
        saveList(cache, list);
    }

    public static void $r8$lambda$Y4RYhfBmMJ0Zo4gQ8vrqaxEtspY(ListApiCache cache, SingleEmitter emitter) {
        readOnFsExecutor(cache, emitter);
    }

    private static final void saveList(ListApiCache cache, String list) {
        cache.persistence.save(list);
    }

    private static final void deleteList(ListApiCache cache) {
        cache.persistence.delete();
    }

    /**
     * Each subscription queues its own read, so subscribing twice reads storage twice.
     */
    private static final void readOnFsExecutor(ListApiCache cache, SingleEmitter emitter) {
        cache.fsExecutor.execute(() -> readInto(emitter, cache));
    }

    private static final void readInto(SingleEmitter emitter, ListApiCache cache) {
        try {
            String content = cache.persistence.read();
            // A null result from persistence throws here and, like any read failure, reaches the
            // subscriber through onError instead of escaping on the executor.
            content.getClass();
            emitter.onSuccess(content);
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    public final void cache(String list) {
        // A null list fails here on the caller's thread, before anything is queued.
        list.getClass();
        this.fsExecutor.execute(() -> saveList(this, list));
    }

    public final void delete() {
        this.fsExecutor.execute(() -> deleteList(this));
    }

    public final Single<String> read() {
        Single<String> create = Single.create(emitter -> readOnFsExecutor(this, emitter));
        create.getClass();
        return create;
    }
}
