/*
 * Callbacks about a book identified by its Guid: presented, completed, dismissed, and progress
 * with a percentage and a visibility flag.
 */
package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;

import fi.selbenix.common.Guid;

public interface Epub3EventListener {
    void onPresented(@NonNull Guid book);

    void onDidComplete(@NonNull Guid book);

    void onDismissed(@NonNull Guid book);

    void onDidProgress(@NonNull Guid book, double percentComplete, boolean visible);
}
