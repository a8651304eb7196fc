package fi.selbenix.editions.reader.editions.ads;

import java.util.List;

/**
 * Implementations hand out flights through nextFlight and take them back through releaseFlight.
 */
public interface EditionsDynamicAdProviderInterface {
    EditionsDynamicAdFlight nextFlight(List<String> list);

    void releaseFlight(EditionsDynamicAdFlight editionsDynamicAdFlight);
}
