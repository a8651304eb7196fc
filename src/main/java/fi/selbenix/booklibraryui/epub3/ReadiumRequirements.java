/*
 * Immutable pair of a Readium Publication and an EpubNavigatorFactory, so both can be passed as
 * one value. Both are required non-null in the constructor and returned unchanged by the getters.
 */
package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;

import org.readium.r2.navigator.epub.EpubNavigatorFactory;
import org.readium.r2.shared.publication.Publication;

public final class ReadiumRequirements {
    @NonNull
    private final Publication publication;

    @NonNull
    private final EpubNavigatorFactory navigatorFactory;

    public ReadiumRequirements(@NonNull Publication publication, @NonNull EpubNavigatorFactory navigatorFactory) {
        this.publication = publication;
        this.navigatorFactory = navigatorFactory;
    }

    @NonNull
    public final EpubNavigatorFactory getNavigatorFactory() {
        return navigatorFactory;
    }

    @NonNull
    public final Publication getPublication() {
        return publication;
    }
}
