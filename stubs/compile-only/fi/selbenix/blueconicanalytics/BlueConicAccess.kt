/*
 * Compile-only stand-in for the optional BlueConic module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.blueconicanalytics

/** What the module hands to scripts as "blueConic". */
interface BlueConicAccess {
    fun setProfileValue(attribute: String, value: String)
}
