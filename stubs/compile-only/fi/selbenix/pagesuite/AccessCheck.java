/*
 * Compile-only stand-in for the optional PageSuite module (see PageSuiteFragment): the check that
 * the app hands the module, asked whether the user may open a publication.
 */
package fi.selbenix.pagesuite;

import java.util.List;

public interface AccessCheck {
    boolean hasAccess(List<AccessControl> entitlements, String identifier);
}
