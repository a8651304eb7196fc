/*
 * Wraps a one-argument callback for the start of crossword filling, so it can be passed around and
 * invoked later through the getter.
 */
package fi.selbenix.editions.reader.editions.analytics;

import kotlin.jvm.functions.Function1;

public final class AnalyticsCollector {
    public static final int $stable = 0;
    private final Function1 didStartFillingCrossword;

    public AnalyticsCollector(Function1 didStartFillingCrossword) {
        this.didStartFillingCrossword = didStartFillingCrossword;
    }

    public final Function1 getDidStartFillingCrossword() {
        return this.didStartFillingCrossword;
    }
}
