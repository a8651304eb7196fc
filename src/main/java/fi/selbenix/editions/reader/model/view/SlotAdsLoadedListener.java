package fi.selbenix.editions.reader.model.view;

import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.ads.interfaces.SlotAds;

/**
 * Waits for the slot ads that are loading, then places the issue's slot ads as
 * {@link SlotAdProcessor#performPageViews} does when none are loading.
 */
final class SlotAdsLoadedListener implements AdManagerListening.SlotListener {
    private final AdManagerListening adManagerListening;
    private final IssueViewModel issue;
    private final String slotName;
    private final SlotAds slotAds;
    private final SlotAdProcessor.CompletionListener completionListener;

    SlotAdsLoadedListener(AdManagerListening adManagerListening, IssueViewModel issue, String slotName,
                          SlotAds slotAds, SlotAdProcessor.CompletionListener completionListener) {
        this.adManagerListening = adManagerListening;
        this.issue = issue;
        this.slotName = slotName;
        this.slotAds = slotAds;
        this.completionListener = completionListener;
    }

    @Override
    public void onSlotAdsLoaded() {
        SlotAdProcessor.INSTANCE.performPageViews(issue, slotName, slotAds, completionListener);
    }
}
