// Stand-in for the display-ad SDK's VAST manager (no registry serves the SDK), written from its
// caller: parses a VAST document and hands out its ads one at a time, pod ads first in sequence
// order, then standalone ads. A wrapper is resolved by fetching its VASTAdTagURI (macros filled)
// with the SDK's shared okhttp client, at most five levels deep; the wrapper's tracking is merged
// into the inline ad. Errors are logged through the remote logger and fire the ad's error pixels.
package com.callara.displaysdk.coresdkdisplay.vast

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLogUtils
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import java.io.ByteArrayInputStream
import java.net.URLEncoder
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.w3c.dom.Element

internal class SCSVastManager(private val builder: Builder) {

    class Builder(val vastMarkup: String) {
        /** True when the markup was itself reached through a wrapper (one level used). */
        var isWrapper: Boolean = false
        var vastErrorRemoteLogger: SASRemoteLoggerManager? = null
        var vastMacroFactory: () -> MutableMap<String, String> = { mutableMapOf() }
    }

    private var pendingAds: ArrayDeque<SCSVastAd>? = null

    /** The next playable ad, or null when the document holds no more. */
    suspend fun getNextAdInAdPod(): SCSVastAd? = withContext(Dispatchers.IO) {
        val ads = pendingAds ?: ArrayDeque(parse(builder.vastMarkup)).also { pendingAds = it }
        while (ads.isNotEmpty()) {
            val ad = ads.removeFirst()
            resolve(ad, if (builder.isWrapper) 1 else 0)?.let { return@withContext it }
        }
        null
    }

    private fun parse(markup: String): List<SCSVastAd> {
        val ads = try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ByteArrayInputStream(markup.trim().toByteArray()))
            SCSVastCreative.nodes(document.documentElement, "Ad").map { SCSVastAd(it as Element) }
        } catch (e: Exception) {
            SCSRemoteLogUtils.logVastError(builder.vastErrorRemoteLogger, SCSVastConstants.VastError.VAST_XML_PARSING_ERROR, markup)
            throw e as? SCSVastParsingException ?: SCSVastParsingException(e)
        }
        return ads.filter { it.sequence != null }.sortedBy { it.sequence } + ads.filter { it.sequence == null }
    }

    private fun resolve(ad: SCSVastAd, depth: Int): SCSVastAd? {
        val url = ad.wrapperUrl ?: return ad
        if (depth >= MAX_WRAPPER_DEPTH) return fail(ad, SCSVastConstants.VastError.VAST_WRAPPER_LIMIT_REACHED, url)
        val inline = try {
            val request = Request.Builder().url(fillMacros(url)).build()
            val markup = SCSUtil.getSharedOkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                response.body.string()
            }
            parse(markup).firstOrNull()?.let { resolve(it, depth + 1) }
        } catch (e: Exception) {
            null
        } ?: return fail(ad, SCSVastConstants.VastError.VAST_WRAPPER_ERROR_NO_AD, url)
        inline.mergeWrapper(ad)
        return inline
    }

    private fun fail(ad: SCSVastAd, error: SCSVastConstants.VastError, log: String): SCSVastAd? {
        SCSRemoteLogUtils.logVastError(builder.vastErrorRemoteLogger, error, log)
        if (ad.errorUrlList.isNotEmpty()) {
            SCSUtil.callErrorPixels(ad.errorUrlList, error.vastErrorCode, SCSPixelManager.getSharedInstance(null))
        }
        return null
    }

    private fun fillMacros(url: String): String =
        builder.vastMacroFactory().entries.fold(url) { filled, (macro, value) ->
            filled.replace(macro, URLEncoder.encode(value, "UTF-8"))
        }

    private companion object {
        const val MAX_WRAPPER_DEPTH = 5
    }
}
