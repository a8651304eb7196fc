package fi.selbenix.editions.reader.loading;

import androidx.annotation.NonNull;

import fi.selbenix.editions.reader.model.Issue;

/**
 * Told when an issue of the native render variant has been loaded, so that its common bitmap
 * store can be read.
 */
public interface CommonBitmapManagerInfoLoadListener {
    void loadedCommonBitmapManagerInfoForIssue(@NonNull Issue issue);
}
