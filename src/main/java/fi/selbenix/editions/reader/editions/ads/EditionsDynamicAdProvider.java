/*
 * Adapts AdManager to the provider interface by binding one slot name at construction. Each
 * nextFlight call asks the manager for the next flight of that same slot.
 */
package fi.selbenix.editions.reader.editions.ads;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.SlotAdFlight;

public final class EditionsDynamicAdProvider implements EditionsDynamicAdProviderInterface {
    public static final int $stable = 8;
    private final AdManager adManager;
    private final String slotName;

    public EditionsDynamicAdProvider(AdManager adManager, String slotName) {
        this.adManager = adManager;
        this.slotName = slotName;
    }

    @Override
    public SlotAdFlight nextFlight() {
        return this.adManager.nextFlightForSlot(this.slotName);
    }
}
