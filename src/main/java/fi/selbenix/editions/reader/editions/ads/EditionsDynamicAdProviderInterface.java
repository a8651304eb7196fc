package fi.selbenix.editions.reader.editions.ads;

import fi.selbenix.ads.SlotAdFlight;

/**
 * Implementations hand out the flights of dynamic ads through nextFlight; null when there is none.
 */
public interface EditionsDynamicAdProviderInterface {
    SlotAdFlight nextFlight();
}
