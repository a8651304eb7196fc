/*
 * Connects the optional page-suite module to the library when Dependencies reports it present. It
 * gives the module's shared dependency object a new access check and the library analytics as its
 * event writer. With the module absent, install does nothing; each call installs a fresh access
 * check.
 */
package fi.selbenix.maggio.library.integrations;

import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.pagesuite.PageSuiteExternalDependencies;

public final class ExternalModuleIntegrations {
    public static final int $stable = 0;
    public static final ExternalModuleIntegrations INSTANCE = new ExternalModuleIntegrations();

    private ExternalModuleIntegrations() {
    }

    public final void install() {
        if (Dependencies.INSTANCE.getHasPageSuite()) {
            PageSuite.install();
        }
    }

    /**
     * Loaded only when the module is present: verifying its types needs the module's classes.
     */
    private static final class PageSuite {
        static void install() {
            PageSuiteExternalDependencies pageSuiteExternalDependencies = PageSuiteExternalDependencies.INSTANCE;
            pageSuiteExternalDependencies.setAccessCheck(new PageSuiteAccessCheck());
            pageSuiteExternalDependencies.setEventWriter(LibraryAnalytics.INSTANCE);
        }
    }
}
