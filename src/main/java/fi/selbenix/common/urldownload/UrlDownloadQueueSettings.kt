package fi.selbenix.common.urldownload

/**
 * Process-wide download settings. The single enum constant lets the debug settings set it through
 * reflection.
 */
enum class UrlDownloadQueueSettings {
    INSTANCE;

    @Volatile
    var isCertificatePinningDisabled: Boolean = false

    companion object {
        val isCertificatePinningDisabled: Boolean
            get() = INSTANCE.isCertificatePinningDisabled
    }
}
