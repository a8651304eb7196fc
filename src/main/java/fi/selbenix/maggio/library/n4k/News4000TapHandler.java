/*
 * Applies the tap targets attached to a tapped element. Toggle-membership, shared-state and
 * alternative targets update the matching stores, and a BlueConic target sets a profile value
 * through the SDK integration when one exists. Article, mark-as-read, URL, share and select-tab
 * targets go unchanged to the owner's callback. Any other target type throws
 * NoWhenBranchMatchedException.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.common.Log;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.NoWhenBranchMatchedException;

public final class News4000TapHandler {
    private final News4000AlternativesStore alternativesStore;
    private final News4000MembershipStore membershipStore;
    /**
     * Receives the article, mark-as-read, URL, share and select-tab targets, one call per target.
     */
    private final Function1 ownerTapHandler;
    private final News4000SdkIntegrations sdkIntegrations;
    private final News4000SharedStateStore sharedStateStore;

    public News4000TapHandler(News4000MembershipStore membershipStore, News4000SharedStateStore sharedStateStore, News4000AlternativesStore alternativesStore, News4000SdkIntegrations sdkIntegrations, Function1 ownerTapHandler) {
        this.membershipStore = membershipStore;
        this.sharedStateStore = sharedStateStore;
        this.alternativesStore = alternativesStore;
        this.sdkIntegrations = sdkIntegrations;
        this.ownerTapHandler = ownerTapHandler;
    }

    private final void handleTap(News4000TapTarget tapTarget) {
        if (tapTarget instanceof News4000TapTarget.ToggleMembership) {
            News4000TapTarget.ToggleMembership toggleMembership = (News4000TapTarget.ToggleMembership) tapTarget;
            Log.info("N4K: toggling the membership of " + toggleMembership.getValue() + " in " + toggleMembership.getSet());
            // A toggle flips membership, so the same target tapped twice undoes itself.
            this.membershipStore.toggleMembership(toggleMembership.getSet(), toggleMembership.getValue());
        } else if (tapTarget instanceof News4000TapTarget.SetSharedState) {
            News4000TapTarget.SetSharedState setSharedState = (News4000TapTarget.SetSharedState) tapTarget;
            Log.info("N4K: setting the shared state key " + setSharedState.getKey());
            // Whether a repeated key signals depends on the store; the in-memory store ignores
            // keys it already holds.
            this.sharedStateStore.set(setSharedState.getKey());
        } else if (tapTarget instanceof News4000TapTarget.ChangeAlternative) {
            News4000TapTarget.ChangeAlternative changeAlternative = (News4000TapTarget.ChangeAlternative) tapTarget;
            Log.info("N4K: showing alternative " + changeAlternative.getTarget() + " of container " + changeAlternative.getContainer());
            // The in-memory store signals only when the container's selected target actually
            // changes.
            this.alternativesStore.select(changeAlternative.getContainer(), changeAlternative.getTarget());
        } else if (tapTarget instanceof News4000TapTarget.BlueConicSetProfileValue) {
            News4000BlueConic blueConic = this.sdkIntegrations.getBlueConic();
            // Without a BlueConic integration the value is logged and dropped, with no error.
            if (blueConic == null) {
                News4000TapTarget.BlueConicSetProfileValue profileValue = (News4000TapTarget.BlueConicSetProfileValue) tapTarget;
                Log.info("N4K: no BlueConic in this app, ignoring the profile value " + profileValue.getKey() + "=" + profileValue.getValue());
                return;
            }
            News4000TapTarget.BlueConicSetProfileValue profileValue = (News4000TapTarget.BlueConicSetProfileValue) tapTarget;
            Log.info("N4K: setting the BlueConic profile value " + profileValue.getKey() + "=" + profileValue.getValue());
            blueConic.setProfileValue(profileValue.getKey(), profileValue.getValue());
        } else if (!(tapTarget instanceof News4000TapTarget.Article) && !(tapTarget instanceof News4000TapTarget.MarkArticleAsRead) && !(tapTarget instanceof News4000TapTarget.Url) && !(tapTarget instanceof News4000TapTarget.Share) && !(tapTarget instanceof News4000TapTarget.SelectTab)) {
            throw new NoWhenBranchMatchedException();
        } else {
            this.ownerTapHandler.invoke(tapTarget);
        }
    }

    public final void handleTaps(List<? extends News4000TapTarget> tapTargets) {
        // Targets are handled in list order. If one throws, the rest are skipped, but those
        // already handled stay applied.
        for (News4000TapTarget tapTarget : tapTargets) {
            handleTap(tapTarget);
        }
    }
}
