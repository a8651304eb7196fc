package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One entry of a legacy EPUB's table of contents, as the native reading context gives it (Toc): its
 * name, the identifier of its target, where it starts, and its sub-entries.
 */
public final class TocEntry {
    @NonNull
    private final String mName;
    @NonNull
    private final String mTargetIdentifier;
    @NonNull
    private final PositionMarker mPositionMarker;
    @NonNull
    private final List<TocEntry> mChildren;

    public TocEntry(@NonNull String name, @NonNull String targetIdentifier, @NonNull PositionMarker positionMarker, @NonNull List<TocEntry> children) {
        mName = name;
        mTargetIdentifier = targetIdentifier;
        mPositionMarker = positionMarker;
        mChildren = children;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    @NonNull
    public String getTargetIdentifier() {
        return mTargetIdentifier;
    }

    @NonNull
    public PositionMarker getPositionMarker() {
        return mPositionMarker;
    }

    @NonNull
    public List<TocEntry> getChildren() {
        return mChildren;
    }
}
