/*
 * Holds one mutable keyword targeting string, which may be null.
 */
package fi.selbenix.smartads

public data class SmartadsKeywordTargetingKeeper(
    public var keywordTargeting: String?,
)
