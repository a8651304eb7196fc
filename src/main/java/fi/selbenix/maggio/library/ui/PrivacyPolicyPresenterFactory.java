/*
 * Holds a single app-wide privacy policy presenter and builds one from the app config when none is
 * stored. The factory is a singleton, and its static presenter field changes only through
 * setPrivacyPolicyPresenter.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.model.PrivacyPolicyConfiguration;
import fi.selbenix.maggio.library.model.PrivacyPolicyPrompt;

public final class PrivacyPolicyPresenterFactory {
    public static final PrivacyPolicyPresenterFactory INSTANCE;
    public static final int $stable = 0;
    private static PrivacyPolicyPresenterInterface privacyPolicyPresenter;

    private PrivacyPolicyPresenterFactory() {
    }

    static {
        INSTANCE = new PrivacyPolicyPresenterFactory();
    }

    public final PrivacyPolicyPresenterInterface getPrivacyPolicyPresenter() {
        return privacyPolicyPresenter;
    }

    public final PrivacyPolicyPresenterInterface privacyPolicyPresenter(FragmentPresenter fragmentPresenter, AppConfig appConfig) {
        PrivacyPolicyPrompt privacyPolicyPrompt;
        String fileName;
        PrivacyPolicyPresenterInterface privacyPolicyPresenterInterface = privacyPolicyPresenter;
        // A stored presenter wins over the config. A newly built one is returned without being
        // stored, so each call made while nothing is stored builds a fresh instance.
        if (privacyPolicyPresenterInterface != null) {
            return privacyPolicyPresenterInterface;
        }
        PrivacyPolicyConfiguration privacyPolicyConfiguration = appConfig != null ? appConfig.privacyPolicyConfiguration : null;
        // A null app config, configuration, prompt or file name means no presenter can be built,
        // and null is returned.
        if (privacyPolicyConfiguration == null || (privacyPolicyPrompt = privacyPolicyConfiguration.getPrivacyPolicyPrompt()) == null || (fileName = privacyPolicyPrompt.getFileName()) == null) {
            return null;
        }
        return new PrivacyPolicyPresenter(fragmentPresenter, fileName);
    }

    public final void setPrivacyPolicyPresenter(PrivacyPolicyPresenterInterface privacyPolicyPresenterInterface) {
        privacyPolicyPresenter = privacyPolicyPresenterInterface;
    }
}
