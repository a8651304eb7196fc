/*
 * Compile-only stand-in for the optional PageSuite module, which this app is built without: kept
 * off the run-time class path, where Dependencies finds the module missing and no PageSuite tab is
 * made.
 */
package fi.selbenix.pagesuite;

import androidx.fragment.app.Fragment;

public class PageSuiteFragment extends Fragment {
    /** The PageSuite reader for a tab's JSON config, or null when the config is unusable. */
    public static native PageSuiteFragment create(String config);
}
