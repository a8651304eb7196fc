/*
 * Stored data made up only of a string-to-string map of device keys.
 */
package fi.selbenix.booklibraryui.position

internal data class StoredData(val deviceKeys: Map<String, String>)
