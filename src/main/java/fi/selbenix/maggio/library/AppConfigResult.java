/*
 * Wraps an AppConfig together with whether it changed. Updated and NotUpdated each just hold the
 * config and return it from getAppConfig, so callers tell the two cases apart only by the concrete
 * class, for example with instanceof.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.maggio.library.io.model.AppConfig;

public interface AppConfigResult {

    public static final class NotUpdated implements AppConfigResult {
        private final AppConfig appConfig;
        public static final int $stable = 8;

        public NotUpdated(AppConfig appConfig) {
            this.appConfig = appConfig;
        }

        @Override // fi.selbenix.maggio.library.AppConfigResult
        public AppConfig getAppConfig() {
            return this.appConfig;
        }
    }

    public static final class Updated implements AppConfigResult {
        public static final int $stable = 8;
        private final AppConfig appConfig;

        public Updated(AppConfig appConfig) {
            this.appConfig = appConfig;
        }

        @Override // fi.selbenix.maggio.library.AppConfigResult
        public AppConfig getAppConfig() {
            return this.appConfig;
        }
    }

    /**
     * Both variants return the exact config passed to their constructor.
     */
    AppConfig getAppConfig();
}
