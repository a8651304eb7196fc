/*
 * Compile-only stand-in for the optional PageSuite module (see PageSuiteFragment): the entitlements
 * that open the publications it lists.
 */
package fi.selbenix.pagesuite;

import java.util.List;

public class AccessControl {
    public native List<String> getPublicationIds();

    public native List<String> getEntitlements();
}
