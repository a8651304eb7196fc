/*
 * Turns application analytics events into Firebase Analytics calls according to configured specs.
 * create reads the "firebase" section of the HTTP analytics configuration, builds the logger and
 * sets its starting enabled state from a disabled flag and a required consent key. onEvent checks
 * each incoming event name against the triggers of every spec. For each matching spec, if
 * logger-wide and per-spec consent allow it, the spec's templates are rendered into a Bundle,
 * using the event's attributes merged with externally supplied ones. Those external attributes are
 * shared state: adding or removing them, and starting a session, re-renders the user properties
 * and user id sent to Firebase.
 */
package fi.selbenix.firebaseanalytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.analytics.http.HttpEventMustacheBodyRenderer
import fi.selbenix.common.extensions.prefix
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.safeUncheckedCast

class FirebaseAnalyticsEventLogger(
    context: Context,
    private val firebaseAnalytics: FirebaseAnalytics,
    isEnabled: Boolean,
    private val eventSpecs: List<EventSpec>,
    private val userIdSpec: UserIdSpec?,
    private val userPropertySpecs: Map<String, String>,
    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?,
    internal val requiredPrivacyPolicyConsentKey: String?,
) : LibraryEventLogger {

    private val renderer = HttpEventMustacheBodyRenderer
    /**
     * Supplied through addExternalAttributes and read by every event render, user property and
     * user id render.
     */
    private val externalAttributes: MutableMap<String, Any> = mutableMapOf()
    /**
     * The setter copies each change into Firebase's analytics collection switch.
     */
    private var isEnabled = isEnabled
        set(value) {
            field = value
            firebaseAnalytics.setAnalyticsCollectionEnabled(value)
        }

    /**
     * Declared before the init block because initializers run in declaration order, so the
     * listener already exists when init registers it.
     */
    private val privacyPolicyConsentListener = PrivacyPolicyConsentListener(context, this)

    init {
        // Re-assigning runs the setter, which the constructor's initial value does not, so
        // Firebase collection matches the starting state.
        this.isEnabled = isEnabled
        privacyPolicyConsent?.addListener(privacyPolicyConsentListener)
    }

    private fun addPurchaseParameters(
        bundle: Bundle,
        purchaseParameters: PurchaseParameters?,
        attributes: Map<String, Any?>?,
    ) {
        if (purchaseParameters != null) {
            val transactionId = renderer.renderTemplate(purchaseParameters.transactionId, attributes)
            val currency = renderer.renderTemplate(purchaseParameters.currency, attributes)
            // The value must parse as a number: "12.90" gives 12.9, but text such as "n/a" gives
            // null, and then none of the four purchase fields is added, though the event is still
            // logged.
            val value = renderer.renderTemplate(purchaseParameters.value, attributes)?.toDoubleOrNull()
            val priceId = renderer.renderTemplate(purchaseParameters.priceId, attributes)

            if (transactionId != null && currency != null && value != null && priceId != null) {
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, value)
                bundle.putParcelableArray(
                    FirebaseAnalytics.Param.ITEMS,
                    arrayOf(
                        Bundle().apply {
                            putString(FirebaseAnalytics.Param.ITEM_ID, priceId)
                        }
                    )
                )
            }
        }
    }

    private fun currentUserId(attributes: Map<String, Any>?): String? {
        if (userIdSpec == null) {
            return null
        }

        if (privacyPolicyConsent != null &&
            userIdSpec.requiredPrivacyPolicyConsentKey != null &&
            !privacyPolicyConsent.hasPrivacyConsentForKey(userIdSpec.requiredPrivacyPolicyConsentKey)) {
            return null
        }

        // An empty rendered id becomes null, the same result as having no spec or lacking consent.
        return renderer.renderTemplate(userIdSpec.value, attributes)?.takeIf { it.isNotEmpty() }
    }

    private fun evaluateEventSpec(spec: EventSpec, event: Event) {
        // Logger-wide consent is checked again on every event, independently of isEnabled.
        if (privacyPolicyConsent != null &&
            requiredPrivacyPolicyConsentKey != null &&
            !privacyPolicyConsent.hasPrivacyConsentForKey(requiredPrivacyPolicyConsentKey)
        ) {
            return
        }
        // A spec whose own required consent is not granted logs nothing.
        if (privacyPolicyConsent != null &&
            spec.requiredPrivacyPolicyConsentKey != null &&
            !privacyPolicyConsent.hasPrivacyConsentForKey(spec.requiredPrivacyPolicyConsentKey)
        ) {
            return
        }

        // Event attributes plus external ones, with external values winning on duplicate keys;
        // with no event attributes it falls back to the external map, or to null when that map is
        // empty.
        val combinedAttributes: Map<String, Any?>? = event.attributes?.let { it + externalAttributes }
            ?: if (externalAttributes.isEmpty()) null else externalAttributes

        val bundle = Bundle()

        // Purchase fields are added only for Firebase's purchase event.
        if (spec.event == FirebaseAnalytics.Event.PURCHASE) {
            addPurchaseParameters(bundle, spec.purchaseParameters, combinedAttributes)
        }

        for ((key, value) in spec.parameters) {
            bundle.putString(
                key,
                renderer.renderTemplate(value, combinedAttributes)?.prefix(100) ?: ""
            )
        }

        firebaseAnalytics.logEvent(spec.event, bundle)
    }

    private fun updateUserProperties() {
        for ((key, value) in userPropertySpecs) {
            firebaseAnalytics.setUserProperty(
                key,
                renderer.renderTemplate(value, externalAttributes).orEmpty().ifEmpty { null }
            )
        }

        firebaseAnalytics.setUserId(currentUserId(externalAttributes))
    }

    override fun addExternalAttributes(attributes: Map<String, Any>) {
        externalAttributes.putAll(attributes)
        updateUserProperties()
    }
    override fun endSession() {}

    override fun onCreate(context: Context) {}

    override fun onEvent(event: Event) {
        // A disabled logger drops events, but user properties are still pushed on attribute and
        // session changes.
        if (isEnabled) {
            for (spec in eventSpecs) {
                // Every spec whose triggers include the name logs its own event, so one app event
                // can produce several Firebase events.
                if (spec.triggers.any { it == event.name }) {
                    evaluateEventSpec(spec, event)
                }
            }
        }
    }

    override fun removeExternalAttribute(key: String) {
        externalAttributes.remove(key)
        updateUserProperties()
    }
    override fun resumeSession() { }

    override fun setSignedIn(signedIn: Boolean) { }

    override fun startSession() {
        updateUserProperties()
    }

    companion object {
        fun create(context: Context, configuration: HttpAnalyticsConfiguration, privacyPolicyConsent: PrivacyPolicyConsentInterface?): FirebaseAnalyticsEventLogger {
            val firebaseConfig = configuration.external?.get("firebase")

            // A missing or non-Boolean value counts as not disabled.
            val disabled = (firebaseConfig?.get("disabled") as? Boolean) ?: false

            val eventSpecs = firebaseConfig?.get("events")?.safeUncheckedCast<List<Map<String, Any>>>()
                ?.let { FirebaseAnalyticsEventLoggerKt.parseEventSpecs(it) } ?: listOf()

            val userIdSpec = FirebaseAnalyticsEventLoggerKt.parseUserIdSpec(firebaseConfig)

            val userPropertySpecs = firebaseConfig?.get("user_properties")?.safeUncheckedCast<Map<String, String>>() ?: mapOf()

            val privacyPolicyConsentKey = firebaseConfig?.get("required_privacy_policy_consent_key") as? String

            // Without a key or a consent source, consent is assumed; for example, disabled=false
            // with a key whose consent is not granted gives isEnabled=false.
            val hasConsent = if (privacyPolicyConsentKey != null && privacyPolicyConsent != null) {
                privacyPolicyConsent.hasPrivacyConsentForKey(privacyPolicyConsentKey)
            } else {
                true
            }

            val isEnabled = !disabled && hasConsent

            return FirebaseAnalyticsEventLogger(
                context,
                FirebaseAnalytics.getInstance(context),
                isEnabled,
                eventSpecs,
                userIdSpec,
                userPropertySpecs,
                privacyPolicyConsent,
                privacyPolicyConsentKey,
            )
        }
    }
}
