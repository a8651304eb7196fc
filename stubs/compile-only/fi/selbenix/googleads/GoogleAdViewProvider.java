/*
 * Compile-only stand-in for the optional Google ads module, which this app is built without: kept
 * off the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.googleads;

public class GoogleAdViewProvider {
}
