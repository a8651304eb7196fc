/*
 * Decides whether a reader event should be reported, and drops a page or spread navigation that
 * repeats the last one reported. The single remembered key is the only state.
 */
package fi.selbenix.editions.reader.editions.analytics;


public final class NavigationReportGate {
    public static final int $stable = 8;
    private String lastNavigationKey;

    private final String keyFor(EditionsReaderEvent event) {
        String key;
        if (event instanceof EditionsReaderEvent.DidNavigateToPage) {
            Number contentPageIndex = ((EditionsReaderEvent.DidNavigateToPage) event).getContentPageIndex();
            key = contentPageIndex != null ? "page:" + contentPageIndex.intValue() : null;
        } else {
            key = event instanceof EditionsReaderEvent.DidNavigateToSpread ? "spread:" + ((EditionsReaderEvent.DidNavigateToSpread) event).getLeftContentPageIndex() + "-" + ((EditionsReaderEvent.DidNavigateToSpread) event).getRightContentPageIndex() : null;
        }

        return key;
    }

    // Suppresses repeated reports for the same page or spread; other events always pass.
    public final boolean shouldReport(EditionsReaderEvent event) {
        String key = this.keyFor(event);
        // An event with no key leaves the remembered key as it is. So page 3, then such an event,
        // then page 3 again still suppresses the second page 3.
        if (key == null) {
            return true;
        } else if (key.equals(this.lastNavigationKey)) {
            return false;
        } else {
            this.lastNavigationKey = key;
            return true;
        }
    }
}
