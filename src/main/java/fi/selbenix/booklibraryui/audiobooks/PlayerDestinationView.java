/*
 * Single method returning the PlayerDestination shown, or null.
 */
package fi.selbenix.booklibraryui.audiobooks;

import org.jetbrains.annotations.Nullable;

public interface PlayerDestinationView {
    @Nullable PlayerDestination getShownPlayerDestination();
}
