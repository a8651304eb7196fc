/*
 * Decides when to show the privacy consent dialog, and opens the privacy policy screen, through a
 * fragment presenter. When nothing is shown, the completion callback receives Completed at once.
 * When the dialog is presented, it first receives Presenting and later Completed, once the
 * fragment presenter runs its close callback.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.maggio.library.AsyncProvider;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PrivacyPolicyPresenter implements PrivacyPolicyPresenterInterface {
    public static final int $stable = FragmentPresenter.$stable;
    private final FragmentPresenter fragmentPresenter;
    private final String fileName;

    public PrivacyPolicyPresenter(FragmentPresenter fragmentPresenter, String fileName) {
        this.fragmentPresenter = fragmentPresenter;
        this.fileName = fileName;
    }

    private final PrivacyPolicyConsentInterface getPrivacyPolicyConsent() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getPrivacyPolicyConsent();
        }
        return null;
    }

    /**
     * Returns Unit so it can serve as the body of the close-callback lambda.
     */
    private static final Unit notifyCompleted(Function1 completion) {
        completion.invoke(PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public void opportuneTimeToDisplayConsentDialog(final Function1<? super PrivacyPolicyPresenterInterface.Result, Unit> completion) {
        PrivacyPolicyConsentInterface privacyPolicyConsent = getPrivacyPolicyConsent();
        // Only the app's own PrivacyPolicyConsent type is consulted; any other implementation is
        // treated like a missing one, as needing no choice.
        PrivacyPolicyConsent consent = privacyPolicyConsent instanceof PrivacyPolicyConsent ? (PrivacyPolicyConsent) privacyPolicyConsent : null;
        if (consent == null) {
            completion.invoke(PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE);
            return;
        }
        if (!consent.getNeedsConsentChoice()) {
            completion.invoke(PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE);
            return;
        }
        // If a fragment is already being presented, the dialog is skipped and reported as
        // Completed.
        if (this.fragmentPresenter.isPresentingFragment()) {
            completion.invoke(PrivacyPolicyPresenterInterface.Result.Completed.INSTANCE);
        } else {
            // The close callback is set before the fragment is presented, so the later Completed
            // is wired up before the dialog can close.
            this.fragmentPresenter.setCloseCallback(() -> notifyCompleted(completion));
            completion.invoke(PrivacyPolicyPresenterInterface.Result.Presenting.INSTANCE);
            this.fragmentPresenter.presentModalFragment(PrivacyPolicyFragment.Companion.newInstance(this.fileName, false), "privacy consent");
        }
    }

    @Override
    public void showPrivacyPolicy() {
        // Unlike the consent dialog, any consent implementation is enough here, and no completion
        // is reported.
        if (getPrivacyPolicyConsent() == null) {
            return;
        }
        this.fragmentPresenter.presentFragmentAsOverlay(PrivacyPolicyFragment.Companion.newInstance(this.fileName, false), "privacy consent");
    }
}
