/*
 * Decides whether a news article can be read: free, through the user's entitlements, through a
 * metered allowance of free articles, or not at all. It also reports changes to listeners that it
 * holds only weakly. accessState checks the article's entitlement list, the user's entitlements,
 * the JWT and the meter's config and counters, in that order. requestMeteredAccessToArticle
 * computes that state again and uses up one free article only when the article can still be opened
 * through the meter. A new JWT, a meter period change and a meter reset all notify every article
 * listener and every state listener.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.NormalClock
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.Date

class NewsPaywall(
    val meter: NewsPaywallMeter,
    private val fullArticleProvider: (NewsArticleIdentification?) -> Pair<NewsArticleFeedArticle, List<NewsArticleIdentification>>?,
    private val entitlementsProvider: EntitlementsProvider,
    private val disposeBag: CompositeDisposable
) {
    /**
     * Sets of listeners keyed by article identification. A key stays in the map after its
     * listeners are garbage collected, and notification skips references that have been cleared.
     */
    private val articleListeners = mutableMapOf<NewsArticleIdentification, MutableSet<WeakReference<NewsPaywallArticleAccessStateListener>>>()
    private val stateListeners = mutableSetOf<WeakReference<NewsPaywallStateListener>>()

    init {
        // Entitlements feed into accessState, so each JWT emission notifies every listener. The
        // subscription lives until disposeBag is disposed.
        entitlementsProvider.jwtObservable.subscribeBy {
            notifyAllListenersOfChangedArticleStates()
            notifyAllStateListenersDidChangeState()
        }.disposeIn(disposeBag)

        // Replaces any earlier periodChangeListener on the meter. When a period ends, the used and
        // remaining counts change for every article, so all listeners are notified.
        meter.periodChangeListener = {
            notifyAllListenersOfChangedArticleStates()
            notifyAllStateListenersDidChangeState()
        }
    }

    companion object {
        /**
         * Builds the meter with a SharedPreferences store and a real clock. The scheduler runs the
         * task when the period time is reached, with a delay of period.time minus now: a period
         * 10,000 ms in the future gives a delay of 10,000.
         */
        fun create(context: Context, config: NewsPaywallMeterConfig, fullArticleProvider: (NewsArticleIdentification?) -> Pair<NewsArticleFeedArticle, List<NewsArticleIdentification>>?, entitlementsProvider: EntitlementsProvider, disposeBag: CompositeDisposable): NewsPaywall = NewsPaywall(
            meter = NewsPaywallMeter(
                config,
                SharedPreferencesMeterDataStore(context),
                NormalClock(),
                { period, task ->
                    val delay = period.time - Date().time
                    HandlerRunner().apply {
                        schedule(delay, task)
                    }
                }
            ),
            fullArticleProvider = fullArticleProvider,
            entitlementsProvider = entitlementsProvider,
            disposeBag = disposeBag
        )
    }

    /**
     * Collapses the states into three HTML context values. All three metered variants map to
     * "metered" and all three denial variants map to "no_access".
     */
    private fun accessHtmlContextStateWithAccessState(accessState: NewsArticleAccessState): String {
        return when (accessState) {
            is NewsArticleAccessState.Unknown -> "unknown"
            is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall -> "metered"
            is NewsArticleAccessState.MeteredPaywallNeedsEntitlements -> "metered"
            is NewsArticleAccessState.MeteredPaywallFull -> "metered"
            is NewsArticleAccessState.HasAccess -> "access"
            is NewsArticleAccessState.NoAccess -> "no_access"
            is NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay -> "no_access"
            is NewsArticleAccessState.NeedsPremiumAccess -> "no_access"
        }
    }

    /**
     * A missing or empty entitlement list means the article is free. For a non-metered article,
     * matching entitlements grant access; otherwise a premium paywall is shown, as an overlay when
     * the article asks for one. For a metered article, the checks run in order: entitlements, then
     * the meter's required JWT entitlements, then access the meter already holds, then the
     * remaining allowance.
     */
    private fun accessState(article: NewsArticleFeedArticle): NewsArticleAccessState {
        val accessEntitlement = article.accessEntitlements ?: run {
            return NewsArticleAccessState.HasAccess(source = NewsArticleAccessSource.Free)
        }

        if (accessEntitlement.isEmpty()) { return NewsArticleAccessState.HasAccess(source = NewsArticleAccessSource.Free) }

        if (article.metered != true) {
            val rval = findAccessState(accessEntitlement)
            if (rval != null) { return rval }

            if (article.prefersOverlayPaywall) {
                /*
                 Articles with the "prefers_overlay_paywall" flag get the paywall overlay
                 instead of the plain premium paywall.
                */
                return NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay
            }

            return NewsArticleAccessState.NeedsPremiumAccess
        }

        val result = findAccessState(accessEntitlement)
        if (result != null) {
            return result
        }

        // An empty requiredEntitlements list skips this check entirely. The check reads
        // entitlements from the decoded JWT, while findAccessState reads currentEntitlements.
        if (meter.meterConfig.requiredEntitlements.isNotEmpty()) {
            // Check if the user's JWT has one of the entitlements the meter requires.

            val currentEntitlements = entitlementsProvider.jwt?.let { Jwt(it) }?.entitlements ?: emptyList()
            val requiredEntitlements = meter.meterConfig.requiredEntitlements

            var hasRequiredEntitlements = false

            // Stops at the first match. For example, required ["a","b"] against JWT ["b"] sets the
            // flag on "b".
            @Suppress("LoopWithTooManyJumpStatements")
            for (requiredEntitlement in requiredEntitlements) {
                if (currentEntitlements.contains(requiredEntitlement)) {
                    hasRequiredEntitlements = true
                    break
                }
            }

            if (!hasRequiredEntitlements) {
                return NewsArticleAccessState.NoAccess
            }
        }

        // This runs before the allowance check, so a publisherId the meter has already counted
        // keeps access after every free article is used.
        if (meter.hasAccessTo(article.publisherId)) { return NewsArticleAccessState.HasAccess(source = NewsArticleAccessSource.Meter) }

        // Once the allowance is used up, the config chooses between the full premium paywall and
        // the metered-full paywall.
        return if (meter.areAllFreeArticlesUsed) {
            if (meter.meterConfig.showFullPaywallWhenAllArticlesUsed) {
                NewsArticleAccessState.NeedsPremiumAccess
            }
            else
            {
                NewsArticleAccessState.MeteredPaywallFull
            }
        } else {
            NewsArticleAccessState.CanBeAccessedViaMeteredPaywall
        }
    }

    /**
     * Returns HasAccess as soon as any one of the article's entitlements is among the user's
     * current entitlements. It returns null when none match.
     */
    private fun findAccessState(accessEntitlements: List<String>): NewsArticleAccessState? {
        val userEntitlements = entitlementsProvider.currentEntitlements
        for (accessEntitlement in accessEntitlements) {
            if (userEntitlements.contains(accessEntitlement)) {
                return NewsArticleAccessState.HasAccess(source = NewsArticleAccessSource.Entitlements)
            }
        }
        return null
    }

    private fun notifyAllListenersOfChangedArticleStates() {
        for (articleIdentification in articleListeners.keys) {
            notifyDidChangeAccessState(articleIdentification)
        }
    }

    private fun notifyAllStateListenersDidChangeState() {
        for (stateListener in stateListeners) {
            stateListener.get()?.newsPaywallDidChangeState(this)
        }
    }

    private fun notifyDidChangeAccessState(articleIdentification: NewsArticleIdentification) {
        // Identifications that have no registered set are ignored.
        val articleListener = articleListeners[articleIdentification] ?: return
        for (listener in articleListener) {
            listener.get()?.newsPaywallDidChangeAccessState(this, articleIdentification)
        }
    }

    /**
     * Only CanBeAccessedViaMeteredPaywall does anything; every other state is a no-op. If this
     * consumption uses the last free article, the state of every metered article can change, so
     * all article listeners are notified; otherwise only this article's listeners are.
     */
    private fun requestMeteredAccessWithState(accessState: NewsArticleAccessState, fullArticleIdentifier: NewsArticleIdentification) {
        when (accessState) {
            is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall -> {
                // Guard: no article is consumed once the allowance is already full.
                if (meter.areAllFreeArticlesUsed) {
                    Log.debug("Trying to get request access for article when metered paywall is full: $fullArticleIdentifier")
                    return
                }

                meter.useFreeArticle(fullArticleIdentifier.publisherId)
                if (meter.areAllFreeArticlesUsed) {
                    notifyAllListenersOfChangedArticleStates()
                } else {
                    notifyDidChangeAccessState(fullArticleIdentifier)
                }
                notifyAllStateListenersDidChangeState()
            }
            is NewsArticleAccessState.Unknown -> {}
            is NewsArticleAccessState.NoAccess -> {}
            is NewsArticleAccessState.MeteredPaywallNeedsEntitlements -> {}
            is NewsArticleAccessState.MeteredPaywallFull -> {}
            is NewsArticleAccessState.HasAccess -> {}
            is NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay -> {}
            is NewsArticleAccessState.NeedsPremiumAccess -> {}
        }
    }

    val getAccessText: String?
        get() = meter.getAccessText

    val remainingFreeArticlesStateText: String
        get() = meter.getRemainingFreeArticlesStateText()

    val numberOfFreeArticlesForPeriod: Int
        get() = meter.freeArticlesPerPeriod

    val numberOfUsedFreeArticles: Int
        get() = meter.numberOfUsedFreeArticles()

    val numberOfRemainingFreeArticles: Int
        get() = meter.numberOfRemainingFreeArticles()

    /**
     * A null article gives "unknown" without any access state being computed.
     */
    fun accessHtmlContextStateForArticle(article: NewsArticleFeedArticle?): Single<String> {
        if (article == null) {
            return Single.just("unknown")
        }

        return accessStateForArticle(article).map {
            accessHtmlContextStateWithAccessState(it)
        }
    }

    /**
     * The state is computed synchronously when this is called and only wrapped in a Single.
     */
    fun accessStateForArticle(article: NewsArticleFeedArticle): Single<NewsArticleAccessState> {
        return Single.just(accessState(article))
    }

    /**
     * Creates the set for an identification the first time a listener is added for it.
     */
    fun addArticleListener(listener: NewsPaywallArticleAccessStateListener, articleIdentification: NewsArticleIdentification) {
        val articleListenerSet = articleListeners[articleIdentification] ?: mutableSetOf()
        articleListenerSet.add(WeakReference(listener))
        articleListeners[articleIdentification] = articleListenerSet
    }

    fun addStateListener(listener: NewsPaywallStateListener) {
        stateListeners.add(WeakReference(listener))
    }

    fun debug_resetMeter() {
        meter.debug_resetMeter()
        notifyAllListenersOfChangedArticleStates()
        notifyAllStateListenersDidChangeState()
    }

    /**
     * True once the meter has recorded access for the article's publisherId.
     */
    fun paymeterConsumedByArticle(articleIdentification: NewsArticleIdentification): Boolean {
        return meter.hasAccessTo(articleIdentification.publisherId)
    }

    /**
     * Matches on the referent, so a reference whose listener has been collected is not removed
     * here.
     */
    fun removeStateListener(listener: NewsPaywallStateListener) {
        stateListeners.removeAll {
            it.get() == listener
        }
    }

    /**
     * Metered access is consumed only if the state computed at this moment allows it.
     */
    fun requestMeteredAccessToArticle(article: NewsArticleFeedArticle) {
        accessStateForArticle(article).subscribeBy { accessState ->
            val fullArticleIdentification = NewsArticleIdentification(article)
            requestMeteredAccessWithState(accessState, fullArticleIdentification)
        }.disposeIn(disposeBag)
    }
}
