package fi.selbenix.common.interfaces

/**
 * A download queue that also makes its downloads, with the SDK's request headers on each.
 */
interface AppdataNetworking : IUrlDownloadQueue, UrlDownloadFactory
