/*
 * Immutable pair of a dynamic ad provider and a list of pages, both set once in the constructor
 * and returned as given.
 */
package fi.selbenix.editions.reader.reflow;

import fi.selbenix.editions.reader.editions.Page;
import fi.selbenix.editions.reader.editions.ads.EditionsDynamicAdProviderInterface;

import java.util.List;

public final class EditionsReflowDynamicAdsConfiguration
{
    public static final int $stable = 0;
    private final EditionsDynamicAdProviderInterface dynamicAdProvider;
    private final List<Page> pages;

    public EditionsReflowDynamicAdsConfiguration(EditionsDynamicAdProviderInterface dynamicAdProvider, List<Page> pages)
    {
        super();
        this.dynamicAdProvider = dynamicAdProvider;
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // through getPages().
        this.pages = pages;
    }

    public EditionsDynamicAdProviderInterface getDynamicAdProvider()
    {
        return this.dynamicAdProvider;
    }

    public List<Page> getPages()
    {
        return this.pages;
    }
}
