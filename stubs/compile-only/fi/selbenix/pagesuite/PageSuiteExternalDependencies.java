/*
 * Compile-only stand-in for the optional PageSuite module (see PageSuiteFragment): where the app
 * installs its access check and analytics writer when the module is present.
 */
package fi.selbenix.pagesuite;

import fi.selbenix.common.analytics.EventWriter;

public final class PageSuiteExternalDependencies {
    public static final PageSuiteExternalDependencies INSTANCE = null;

    public native void setAccessCheck(AccessCheck accessCheck);

    public native void setEventWriter(EventWriter eventWriter);
}
