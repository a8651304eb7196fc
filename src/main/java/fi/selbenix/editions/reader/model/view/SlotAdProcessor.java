/*
 * Assigns slot ad flights to the gaps after an issue's spreads and records them on the issue, then
 * calls the completion listener. The entry point first needs more than one spread and an ad slot
 * name. It then works right away or, while the ad manager is still downloading slot ads, defers to
 * a registered listener that holds the same arguments. The processor keeps no state, and its
 * single instance only serves to reach the instance methods.
 */
package fi.selbenix.editions.reader.model.view;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.SlotAdFlight;
import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.ads.interfaces.SlotAds;
import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.model.SlotAdInfo;
import fi.selbenix.maggio.reader.AdsPrivateApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Processes slot ads, when the right data is available.
 */
public final class SlotAdProcessor {
    public static final SlotAdProcessor INSTANCE = new SlotAdProcessor();

    private SlotAdProcessor() {}

    public interface CompletionListener {
        void onComplete();
    }

    public static void processAdSlot(@NotNull final AdManager adManager,
                                     @NotNull final IssueViewModel issue,
                                     @NotNull final CompletionListener completionListener)
    {
        // The single AdManager takes all three roles, so it must implement both AdManagerListening
        // and SlotAds.
        processAdSlot(adManager, adManager, adManager, issue, completionListener);
    }


    public static void processAdSlot(@NotNull final AdManager adManager,
                                     @NotNull final AdManagerListening adManagerListening,
                                     @NotNull final SlotAds slotAds,
                                     @NotNull final IssueViewModel issue,
                                     @NotNull final CompletionListener completionListener)
    {
        // With zero or one spread there is no gap to fill; this also keeps performPageViews from
        // asking for the spread at index -1.
        if (issue.spreadCount() <= 1) {
            Log.debug("Not enough pages for slot ads.");
            completionListener.onComplete();
            return;
        }

        String slotName = issue.getAdSlotName();
        if (slotName == null) {
            completionListener.onComplete();
            return;
        }

        // While downloading, the completion listener is handed to the new listener instead of
        // being called here.
        if (AdsPrivateApi.isDownloadingSlotAds(adManager)) {
            adManagerListening.addSlotListener(INSTANCE.slotListener(adManagerListening, issue, slotName, slotAds,
                                                                     completionListener));
        } else {
            INSTANCE.performPageViews(issue, slotName, slotAds, completionListener);
        }
    }

    final void performPageViews(final @NotNull IssueViewModel issue,
                                final @NotNull String slotName,
                                final @NotNull SlotAds slotAds,
                                final @NotNull CompletionListener completionListener) {
        List<SlotAdInfo> slotAdInfos = new ArrayList<>();
        SpreadViewModel lastSpread = issue.getSpread(issue.spreadCount() - 1);

        // The last spread and any spread flagged noAdsAfter get no ad. Example: spreads indexed 0
        // to 3 with spread 1 flagged request flights for 0 and 2, giving positions 1 and 3.
        for (SpreadViewModel spread : issue.getSpreads()) {
            if (!spread.noAdsAfter() && !spread.equals(lastSpread)) {
                Log.debug(() -> "Calling nextFlightForSlot for slot '" + slotName +
                        "', spread index: " + spread.getIndexInIssue());

                // Flights are requested one per eligible spread, in spread order; a null flight
                // leaves that gap empty and the loop continues.
                SlotAdFlight flight = slotAds.nextFlightForSlot(slotName);
                if (flight != null) {
                    Log.debug(() -> "Got flight: " + flight);
                    slotAdInfos.add(new SlotAdInfo(flight, spread.getIndexInIssue() + 1));
                }
            }
        }

        // The list is added even when empty, and the listener is then called once.
        issue.addSlotInfos(slotAdInfos);
        completionListener.onComplete();
    }

    private SlotAdsLoadedListener slotListener(final @NotNull AdManagerListening adManagerListening,
                                                        final @NotNull IssueViewModel issue,
                                                        final @NotNull String slotName,
                                                        final @NotNull SlotAds slotAds,
                                                        final @NotNull CompletionListener completionListener) {
        return new SlotAdsLoadedListener(adManagerListening, issue, slotName, slotAds,
                                                  completionListener);
    }
}
