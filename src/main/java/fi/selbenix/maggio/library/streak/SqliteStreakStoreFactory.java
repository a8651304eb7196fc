/*
 * Opens SQLite-backed streak stores, one per user id, all under the one directory given at
 * construction, and deletes that directory's store files through SqliteStreakStore.
 */
package fi.selbenix.maggio.library.streak;

import java.io.File;

public final class SqliteStreakStoreFactory implements StreakStoreFactory {
    private final File directory;

    public SqliteStreakStoreFactory(File directory) {
        this.directory = directory;
    }

    @Override
    public StreakStore open(String uid) throws StreakStoreVersionException {
        return new SqliteStreakStore(directory, uid);
    }

    @Override
    public void delete() {
        SqliteStreakStore.Companion.deleteFiles(directory);
    }
}
