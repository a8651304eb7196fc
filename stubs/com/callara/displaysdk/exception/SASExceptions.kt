// Stand-in for the display-ad SDK's exception classes that the in-tree SDK copy throws and catches
// (no registry serves the SDK). Written from their callers: each carries a message; SASException
// is the common parent that the banner listener receives.
package com.callara.displaysdk.exception

open class SASException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class SASInvalidAdException(message: String?) : SASException(message)
class SASInvalidHtmlAdException(message: String?) : SASException(message)
class SASInvalidAdapterException(message: String?) : SASException(message)
class SASInvalidNativeAdViewBinderException(message: String?) : SASException(message)
class SASInvalidParallaxAdException(message: String?) : SASException(message)
class SASAdLoadingException(message: String?) : SASException(message)
class SASAdLoadingTimeoutException(message: String?) : SASException(message)
class SASMediationErrorException(message: String?) : SASException(message)
class SASMediationNoFillException(message: String?) : SASException(message)
class SASNoAdException(message: String?) : SASException(message)
class SASAdCallTimeoutException(message: String?) : SASException(message)
class SASAdCallFailureException(message: String?) : SASException(message)
class SASRemoteConfigException(message: String?) : SASException(message)
