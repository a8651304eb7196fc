/*
 * Sends ad requests over HTTP: one OkHttp client is built per executor from the identity's
 * canSendIDs setting, then each call packs the request parameters as JSON into one multipart form
 * field and POSTs it to the given URL.
 */
package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.util.SASNetworkUtils
import java.util.UUID
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class SASAdRequestExecutorImpl(identity: SCSIdentity) {

    @JvmField
    val httpClient: OkHttpClient = SASNetworkUtils.createCustomOkHttpClient(identity.canSendIDs())

    suspend fun executeAdCall(
        url: String,
        requestParameters: MutableMap<String, Any?>
    ): Response {
        // A fresh random boundary per call marks where each multipart part begins and ends.
        val boundary = UUID.randomUUID().toString()
        val multipartBody = MultipartBody.Builder(boundary)
            .setType(MultipartBody.FORM)
            .addFormDataPart("jsonMessage", JSONObject(requestParameters).toString())
            .build()

        val request = createAdRequest(url, multipartBody)
        // The caller owns the returned Response and must close it to free its connection.
        return httpClient.newCall(request).executeSuspend()
    }

    private fun createAdRequest(
        url: String,
        requestBody: MultipartBody
    ): Request {
        return Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
    }
}
