/*
 * Declares two private string constants naming folders for news and streak data.
 */
package fi.selbenix.maggio.library;

public final class DataStorageKt {

    private static final String NEWS_FOLDER_NAME = "maggionews2";
    private static final String STREAK_FOLDER_NAME = "streak";
}
