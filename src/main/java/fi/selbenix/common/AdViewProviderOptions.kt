package fi.selbenix.common

/**
 * What the page asking for an ad view tells its provider: the link to the shared page.
 */
data class AdViewProviderOptions(val shareLinkUrl: String?)
