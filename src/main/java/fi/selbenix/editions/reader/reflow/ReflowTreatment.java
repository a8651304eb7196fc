package fi.selbenix.editions.reader.reflow;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only the gallery scrim string. It may be null and is passed through unchanged.
 */
public final class ReflowTreatment {
    public static final int $stable = 0;

    @Nullable
    private final String galleryScrim;

    public ReflowTreatment(@Nullable String str) {
        this.galleryScrim = str;
    }

    @Nullable
    public final String getGalleryScrim() {
        return this.galleryScrim;
    }
}
