package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.util.SASNetworkUtils
import java.util.UUID
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.toImmutableList
import okio.ByteString.Companion.encodeUtf8
import org.json.JSONObject

class SASAdRequestExecutorImpl(identity: SCSIdentity) {

    /**
     * Whether IDs may be sent is read once, at construction.
     */
    @JvmField
    val httpClient: OkHttpClient = SASNetworkUtils.createCustomOkHttpClient(identity.canSendIDs())

    suspend fun executeAdCall(
        url: String,
        requestParameters: MutableMap<String, Any?>
    ): Response {
        // Copied MultipartBody.Builder.build() here.
        val boundary = UUID.randomUUID().toString()
        val type = MultipartBody.FORM
        require(type.type == "multipart") { "multipart != $type" }
        val parts = mutableListOf<MultipartBody.Part>()
        // All parameters travel as one form field, jsonMessage, holding the map as JSON.
        parts.add(MultipartBody.Part.createFormData("jsonMessage", JSONObject(requestParameters).toString()))
        check(parts.isNotEmpty()) { "Multipart body must have at least one part." }
        // Each call gets a fresh UUID boundary, unlikely to appear inside the JSON text.
        val multipartBody = MultipartBody(boundary.encodeUtf8(), type, parts.toImmutableList())

        val request = createAdRequest(url, multipartBody)
        // The caller must close the returned Response.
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
