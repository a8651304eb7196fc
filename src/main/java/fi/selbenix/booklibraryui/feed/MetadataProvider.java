package fi.selbenix.booklibraryui.feed;

import fi.selbenix.common.Guid;

import java.util.List;

import unnamed.fy7;
import unnamed.khb;

public interface MetadataProvider {
    fy7 getUnavailableGuids();

    /**
     * Looks up several guids in one call, with a NETWORK or LOCAL preference.
     */
    khb metadata(List<Guid> list, SourcePreference sourcePreference);
}
