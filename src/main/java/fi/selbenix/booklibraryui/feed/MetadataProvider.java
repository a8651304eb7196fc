/*
 * Interface that fetches metadata for a list of GUIDs under a source preference, and streams
 * collections of GUIDs reported as unavailable.
 */
package fi.selbenix.booklibraryui.feed;

import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.common.Guid;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Single;

import java.util.Collection;
import java.util.List;

public interface MetadataProvider {
    Observable<Collection<Guid>> getUnavailableGuids();

    Single<List<Metadata>> metadata(List<Guid> list, SourcePreference sourcePreference);
}
