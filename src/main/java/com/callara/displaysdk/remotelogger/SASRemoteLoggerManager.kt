package com.callara.displaysdk.remotelogger

/**
 * Only holds the parameter type used to report mediation adapters to the remote logger.
 */
internal interface SASRemoteLoggerManager {

    /**
     * Parameters used when informing remote logger service of mediation adapters
     */
    data class MediationParameters(
        val sdkName: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val adapterClassname: String,
    )
}
