/*
 * Keeps named ad view providers and passes shared state on to them: ad data from an optional
 * observable, privacy consent strings and the current Android context. Ad views are created by
 * looking up a provider by name. Consent strings are stored, so providers registered later get the
 * latest values. Ad data and context reach only the providers registered when they change.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.AdViewProviderOptions
import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable

class AdViewProviderRegistry(adDataObservable: Observable<Map<String, Any>>?) : PrivacyPolicyConsentListener {
    private var context: Context? = null
    private val registeredAdProviders = mutableMapOf<String, AdViewProvider>()
    private val disposeBag = CompositeDisposable()
    private var iabConsentString: String? = null
    private var usPrivacyConsentString: String? = null

    /**
     * With a null observable nothing is subscribed; otherwise the subscription is held in
     * disposeBag.
     */
    init {
        adDataObservable?.subscribeBy { adData ->
            adDataChanged(adData)
        }?.disposeIn(disposeBag)
    }

    fun adDataChanged(adData: Map<String, Any>) {
        registeredAdProviders.values.forEach { adViewProvider ->
            adViewProvider.setAdData(adData)
        }
    }

    fun createAdView(
        adProvider: String,
        placementId: String,
        width: Int,
        height: Int,
        preload: Boolean,
        options: AdViewProviderOptions?,
    ): AdViewContainer? {
        // An unknown provider name yields null, not an error.
        val adViewProvider = registeredAdProviders[adProvider] ?: return null

        // A preload request for a provider that cannot preload yields no view.
        if (preload && !adViewProvider.supportsPreload) {
            return null
        }

        return adViewProvider.createAdView(placementId, width, height, options)
    }

    /**
     * Both consent strings reach the providers registered at this moment and are kept for those
     * registered later.
     */
    override fun onPrivacyPolicyChanged(
        iabConsentString: String,
        usPrivacyConsentString: String,
        vendors: List<String>,
    ) {
        this.iabConsentString = iabConsentString
        this.usPrivacyConsentString = usPrivacyConsentString
        registeredAdProviders.values.forEach { adViewProvider ->
            adViewProvider.iabConsentString = iabConsentString
            adViewProvider.usPrivacyConsentString = usPrivacyConsentString
        }
    }

    fun registerAdProvider(name: String, adViewProvider: AdViewProvider) {
        // A duplicate name is ignored with a warning, so the first provider stays.
        if (registeredAdProviders.contains(name)) {
            Log.warn("Ad provider already registered: $name")
            return
        }

        registeredAdProviders[name] = adViewProvider
        // Passes on consent received before registration; both values are null if none has arrived
        // yet.
        adViewProvider.iabConsentString = iabConsentString
        adViewProvider.usPrivacyConsentString = usPrivacyConsentString
    }

    fun updateContext(oldContext: Context, newContext: Context?) {
        // A null newContext is applied only when oldContext matches the stored context, so a stale
        // owner cannot clear another's context; a non-null newContext is always applied.
        if (oldContext != context && newContext == null) {
            return
        }

        context = newContext

        registeredAdProviders.values.forEach { adViewProvider ->
            adViewProvider.setContext(context)
        }
    }
}
