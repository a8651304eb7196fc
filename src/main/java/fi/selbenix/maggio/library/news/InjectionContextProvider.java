/*
 * Holds one process-wide, insertion-ordered map of purchase-flow injection contexts keyed by
 * string; getContexts returns that live map itself, so every caller reads and writes the same
 * entries.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InjectionContextProvider {
    public static final int $stable = 0;

    public static final InjectionContextProvider INSTANCE = new InjectionContextProvider();

    private static final Map<String, PurchaseFlowViewPresenter.InjectionContext> contexts = new LinkedHashMap();

    private InjectionContextProvider() {
    }

    public final Map<String, PurchaseFlowViewPresenter.InjectionContext> getContexts() {
        return contexts;
    }
}
