/*
 * Opens the store for one user id; delete takes no id.
 */
package fi.selbenix.maggio.library.streak;

public interface StreakStoreFactory {
    StreakStore open(String uid) throws StreakStoreVersionException;

    void delete();
}
