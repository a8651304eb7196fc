package fi.selbenix.common.analytics.http

import android.content.Context
import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.ExternalValueProvider
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.interfaces.AnalyticsContextUpdater
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.common.urldownload.URLDownload
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Posts each event to the analytics endpoint of [configuration] ("url") through [queue]. The body
 * is the event's attributes (its own, the external ones, the session, the identifiers of
 * [valueProvider] and the signed-in state) rendered by "body_template", or as one JSON object.
 * Attributes that a consent key guards are left out while that consent is not given. Without an
 * url (or without an analytics section) nothing is sent.
 */
class HttpEventLogger(
    private val configuration: HttpAnalyticsConfiguration?,
    private val queue: IUrlDownloadQueue,
    private val userAgent: String,
    @Suppress("UNUSED_PARAMETER") storage: SharedStateStorage,
    private val valueProvider: ExternalValueProvider,
) : LibraryEventLogger, AnalyticsContextProvider, AnalyticsContextUpdater {

    /** Gives the privacy consent in force when an event is sent (null: none given). */
    fun interface PrivacyPolicyConsentProvider {
        fun privacyPolicyConsent(): PrivacyPolicyConsentInterface?
    }

    private val externalAttributes = ConcurrentHashMap<String, Any>()

    @Volatile
    private var sessionId: String? = null

    @Volatile
    private var appIdentifier: String? = null

    override fun onCreate(context: Context) {
        appIdentifier = context.packageName
    }

    override fun startSession() {
        sessionId = UUID.randomUUID().toString()
    }

    override fun resumeSession() {
        if (sessionId == null) startSession()
    }

    override fun endSession() {
        sessionId = null
    }

    override fun setSignedIn(isSignedIn: Boolean) {
        valueProvider.values.isSignedIn = isSignedIn
    }

    /** What goes with every event: the attributes of [attributes] that are not the event's own. */
    override fun analyticsContext(): Map<String, Any?> = attributes(Event.create("")) - "EventName"

    override fun addExternalAttributes(attributes: Map<String, Any>) {
        externalAttributes.putAll(attributes)
    }

    override fun removeExternalAttribute(name: String) {
        externalAttributes.remove(name)
    }

    override fun onEvent(event: Event) {
        val url = configuration?.url?.let { URLDownload.getUrlFromString(it) } ?: return
        val attributes = attributes(event)
        val body = HttpEventMustacheBodyRenderer.renderTemplate(configuration?.bodyTemplate, attributes)
            ?: Gson().toJson(attributes)
        queue.queueDownload(queue.urlDownloadFactory.downloadToMemory(url).apply {
            requestMethod = URLDownload.RequestMethod.POST
            contentType = "application/json"
            bytesToUpload = body.toByteArray(Charsets.UTF_8)
            setRequestHeader("User-Agent", userAgent)
        })
    }

    /** What is sent of [event]: the event's own attributes win over the others of the same name. */
    fun attributes(event: Event): Map<String, Any> {
        val values = valueProvider.values
        val attributes = HashMap<String, Any?>()
        attributes["EventName"] = event.name
        attributes["SessionId"] = sessionId
        attributes["AppIdentifier"] = appIdentifier
        attributes["AppSetIdentifier"] = values.appSetIdentifier
        attributes["AppInstallIdentifier"] = values.appInstallIdentifier?.id
        attributes["FirebaseInstanceId"] = values.firebaseInstanceId
        attributes["IsSignedIn"] = values.isSignedIn
        attributes["Timestamp"] = System.currentTimeMillis()
        values.externalAttributes?.let { attributes.putAll(it) }
        attributes.putAll(externalAttributes)
        event.attributes?.let { attributes.putAll(it) }
        val consent = try {
            values.privacyPolicyConsentProvider.privacyPolicyConsent()
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
        configuration?.consentKeyAttributes?.forEach {
            if (consent?.hasPrivacyConsentForKey(it.key) != true) attributes.keys.removeAll(it.attributes.toSet())
        }
        @Suppress("UNCHECKED_CAST")
        return attributes.filterValues { it != null } as Map<String, Any>
    }
}
