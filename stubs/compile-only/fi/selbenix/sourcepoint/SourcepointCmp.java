/*
 * Compile-only stand-in for the optional Sourcepoint module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.sourcepoint;

public class SourcepointCmp {
}
