/*
 * Builds File paths for this UI's stored data under a parent directory given by the caller. Each
 * method names its child with the app's package name followed by a fixed suffix, so for package
 * a.b the playlists path is parent/a.b.booklibraryui_playlists. Nothing is created, checked or
 * read here; the caller decides whether a path is used as a file or a directory.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;

import java.io.File;

public final class FileProvider {
    public static final FileProvider INSTANCE = new FileProvider();

    private FileProvider() {
    }

    /**
     * This suffix has no extension, unlike the .json names below; the local items, player state
     * and playlists names have none either.
     */
    public final File compositionDirectory(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_compositions").toString());
    }

    public final File localItemDirectory(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_local_items").toString());
    }

    public final File playerStateFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_player_state").toString());
    }

    public final File playlistsDirectory(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_playlists").toString());
    }

    public final File ratingsFeedFile(Context context, File file) {
        // ratingsFeedFile and userRatingsFeedFile differ only by the user_ prefix, so each has its
        // own file.
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_ratings.json").toString());
    }

    public final File readBooksListEventsFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_read_books_list_events.json").toString());
    }

    public final File readBooksListItemsFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_read_books_list_items.json").toString());
    }

    public final File readingListEventsFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_reading_list_events.json").toString());
    }

    public final File readingListItemsFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_reading_list_items.json").toString());
    }

    /**
     * The server-state and local-state position files share the position_sync prefix and differ
     * only by the _server part.
     */
    public final File readingPositionServerStateFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_position_sync_server_state.json").toString());
    }

    public final File readingPositionStateFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_position_sync_state.json").toString());
    }

    public final File userRatingsFeedFile(Context context, File file) {
        return new File(file, new StringBuilder().append(context.getPackageName()).append(".booklibraryui_user_ratings.json").toString());
    }
}
