package fi.selbenix.ads.interfaces

/** Fetches the analytics user token and hands it to its listener. */
interface IAnalyticsUserTokenDownloader {
    interface TokenListener {
        fun onReceivedToken(userToken: String)
        fun onFailedTokenDownload()
    }

    fun setTokenListener(listener: TokenListener)
    fun fetchUserToken()
}
