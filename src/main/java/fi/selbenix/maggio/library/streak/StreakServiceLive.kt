/*
 * Tracks a signed-in reader's streak. Reads and shares are recorded into in-memory local state and
 * an on-device store, then written as queued actions and completed days to the backend lists. The
 * init block collects four flows: auth changes, foreground, clock changes and feed articles. A
 * change of user ends the old Session and starts a new one, which opens its store on storeScope,
 * merges the stored state, and then prunes, resolves pending ids and loads the lists. Changes are
 * debounced into a flush, each write pass schedules a reload of the lists, and publish()
 * recomputes the three exposed flows after each change.
 */
package fi.selbenix.maggio.library.streak

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.asyncWithOuterScope
import fi.selbenix.common.coroutines.launchWithOuterScope
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The default [StreakService]: the key-value backend as the source of truth, a small on-device
 * store bridging writes the backend could not confirm, and the article feed dates for resolving
 * the publisher ids of read and shared articles.
 */
class StreakServiceLive @JvmOverloads constructor(
    private val config: StreakServiceConfig,
    private val backend: StreakListBackend,
    private val feedSource: StreakFeedSource,
    private val authState: StreakAuthState,
    private val lifecycle: StreakLifecycleSignals,
    private val storeFactory: StreakStoreFactory,
    private val clock: Clock,
    scope: CoroutineScope,
    storeContext: CoroutineContext,
    private val idSource: () -> String = { UUID.randomUUID().toString() }
) : StreakService {
    // These initializers run in order, and resolver reads rules.calendar, so rules must stay
    // declared before resolver.
    private val rules: StreakRules = StreakRules(config)
    private val codec: StreakItemCodec = StreakItemCodec(config.zone)
    private val resolver: StreakArticleDateResolver = StreakArticleDateResolver(rules.calendar)

    /**
     * Everything this class keeps about a signed-in reader.
     */
    private inner class Session(
        val userId: String,
        val scope: CoroutineScope,
        val opened: Deferred<OpenedStore?>
    ) {
        /** `null` until the lists have been loaded. */
        var lists: StreakLists? = null

        // Starts empty so that actions recorded before the store has opened collect here; start()
        // then merges them with the stored state.
        var local = StreakLocalState.EMPTY

        /** True once the local store has been opened and its state merged in. */
        var isOpen = false

        /**
         * False until the first evaluation and the check of the edge cases have run, so that no
         * status is published before those are done.
         */
        var isStatusReady = false
        // isLoading and reloadAfterLoad coalesce list loads: any number of requests made during a
        // load cause exactly one more load after it.
        var isLoading = false
        var reloadAfterLoad = false
        // Starts true so the first completed load runs the edge-case check; foregrounded() sets it
        // again.
        var isEdgeCaseCheckRequested = true
        var isEdgeCaseCheckRunning = false

        /** The action kinds that have a write pass running. */
        val writesInFlight: MutableSet<StreakActionKind> = mutableSetOf()
        // Lets only one completed-day write run at a time; unlike writesInFlight it does not set
        // flushAfterWrites, because each finished day write chains into the next itself.
        var isCompletedDayWriteInFlight = false

        /** Set when a flush came while a pass was writing; the pass flushes again when it ends. */
        var flushAfterWrites = false

        // Each schedule function cancels the previous job before launching, so at most one timer
        // of each kind is pending; all three live in the session scope and stop when it is
        // cancelled.
        var flushTimer: Job? = null
        var refreshTimer: Job? = null
        var midnightTimer: Job? = null

        /**
         * Runs [action] on the store scope once the store has been opened; errors are logged.
         */
        fun storeCall(action: StreakStore.() -> Unit) {
            // Runs on storeScope, which job.cancel() in invalidate() does not cancel, so a close
            // queued there still runs. If opening the store failed, the action is skipped without
            // error.
            storeScope.launchWithOuterScope {
                opened.await()?.store?.let { store ->
                    try {
                        store.action()
                    } catch (error: Throwable) {
                        Log.warn(error)
                    }
                }
            }
        }
    }

    // Null when no reader is signed in or after invalidate(); it can be non-null before its store
    // has opened.
    private var session: Session? = null
    // Null until the session's lists have loaded; publish() also sets it back to null when there
    // is no session.
    private val mutableReadArticles: MutableStateFlow<Set<String>?> = MutableStateFlow(null)
    private val mutableStreakStatus: MutableStateFlow<StreakServiceStreakStatus?> = MutableStateFlow(null)
    private val mutableNonCountableArticles: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())
    // A child of the outer scope's Job, if it has one. Because it is a supervisor, a failing
    // collector does not cancel its siblings. Session scopes are created as Job(job), so
    // cancelling this also stops all session work.
    private val job: CompletableJob = SupervisorJob(scope.coroutineContext[Job])
    // This initializer reads the constructor parameter named scope; in the init block, this.scope
    // refers to this property instead.
    private val scope: CoroutineScope = CoroutineScope(scope.coroutineContext + job)
    // Has its own SupervisorJob, separate from job, so store cleanup and closing outlive
    // invalidate() and ended sessions.
    private val storeScope: CoroutineScope = CoroutineScope(storeContext + SupervisorJob())
    // Shared across sessions and never reset on a change of user; feed articles merged for one
    // reader stay known for the next.
    private val index: StreakArticleDateIndex = StreakArticleDateIndex()
    private var isInvalidated: Boolean

    init {
        isInvalidated = false

        // Without a signed-in reader nothing stored may be kept.
        if (authState.userId.value == null) {
            storeScope.launchWithOuterScope {
                try {
                    storeFactory.delete()
                } catch (error: Throwable) {
                    Log.warn(error)
                }
            }
        }

        this.scope.launchWithOuterScope {
            authState.userId.collect { userId -> authChanged(userId) }
        }

        this.scope.launchWithOuterScope {
            lifecycle.foreground.collect { foregrounded() }
        }

        this.scope.launchWithOuterScope {
            lifecycle.clockChanged.collect { dayMayHaveChanged() }
        }

        this.scope.launchWithOuterScope {
            feedSource.feedArticles.collect { articles -> received(articles) }
        }
    }

    override fun getReadArticles(): StateFlow<Set<String>?> = mutableReadArticles

    override fun getStreakStatus(): StateFlow<StreakServiceStreakStatus?> = mutableStreakStatus

    override fun getNonCountableArticles(): StateFlow<Set<String>> = mutableNonCountableArticles

    override fun recordArticle(publisherId: String) {
        record(publisherId, StreakActionKind.READ)
    }

    override fun recordShare(publisherId: String) {
        record(publisherId, StreakActionKind.SHARE)
    }

    // Repeat calls return early. Work is cancelled and the store is closed, not deleted, unlike
    // end(). After this, publish() emits null read articles and null status, but still emits the
    // non-countable set.
    override fun invalidate() {
        if (isInvalidated) {
            return
        }

        isInvalidated = true
        job.cancel()

        // Closed on the store scope once the store has been opened.
        session?.storeCall { close() }
        session = null
        publish()
    }

    /**
     * Ends the current reader's session, deleting its local store, and starts one for the new
     * reader.
     */
    internal fun authChanged(userId: String?) {
        // Repeated emissions of the same user are ignored. For example, null to "a" starts a
        // session; "a" to "b" ends a, deleting its store, and starts b; "b" to null only ends b.
        if (isInvalidated || userId == session?.userId) {
            return
        }

        session?.let(::end)

        if (userId != null) {
            start(userId)
        }

        publish()
    }

    private fun start(userId: String) {
        // Opening runs on storeScope and may take time; the session is usable for recording at
        // once, but isOpen stays false until this finishes.
        val opened = storeScope.asyncWithOuterScope {
            openStore(userId)
        }

        val sessionScope = CoroutineScope(scope.coroutineContext + Job(job))
        val session = Session(userId = userId, scope = sessionScope, opened = opened)
        this.session = session

        session.scope.launchWithOuterScope {
            // If the store could not be opened even after deleting it, the session never opens:
            // lists are never loaded, and foreground, clock and feed events skip it.
            val store = opened.await() ?: return@launchWithOuterScope

            // Actions recorded before the store was opened are kept as well.
            session.local = store.local.plus(session.local)
            session.isOpen = true

            // Pruning before resolving avoids resolving stale pending ids. loadLists() evaluates
            // and flushes once the lists arrive.
            prune(session)
            resolvePending(session)
            loadLists(session)
            scheduleMidnightTimer(session)
            publish()
        }
    }

    /**
     * Cancels the work of a session and deletes its local store.
     */
    private fun end(session: Session) {
        // Stops loads, writes and timers. Deleting the store still waits for opened on storeScope,
        // so a store still being opened is deleted once it has opened.
        session.scope.cancel()

        storeScope.launchWithOuterScope {
            val opened = session.opened.await()
            val store = opened?.store

            if (store != null) {
                try {
                    store.closeAndDelete()
                } catch (error: Throwable) {
                    Log.warn(error)
                }
            } else {
                try {
                    storeFactory.delete()
                } catch (error: Throwable) {
                    Log.warn(error)
                }
            }
        }

        this.session = null
    }

    private fun foregrounded() {
        // Foregrounding asks for a new edge-case check and reloads the lists, which may have been
        // changed elsewhere.
        val session = this.session?.takeIf { it.isOpen } ?: return

        session.isEdgeCaseCheckRequested = true
        prune(session)
        loadLists(session)
        scheduleMidnightTimer(session)
        publish()
    }

    private fun dayMayHaveChanged() {
        // Called on clock changes and by the midnight timer; re-evaluating may complete a day, and
        // rescheduling keeps the timer aligned with the new time.
        val session = this.session?.takeIf { it.isOpen && !isInvalidated } ?: return

        prune(session)
        evaluate(session)
        scheduleFlush(session)
        scheduleMidnightTimer(session)
        publish()
    }

    /**
     * Queues the days the rules find newly completed.
     */
    private fun evaluate(session: Session) {
        // Without loaded lists nothing is evaluated, so completed days are first queued after the
        // first successful load.
        val lists = session.lists ?: return
        val now = clock.instant()
        val completedDays = rules.newlyCompletedDays(
            now,
            lists,
            session.local,
            index.nonCountableIds
        )

        addCompletedDays(session, completedDays)
    }

    // region File operations

    private class OpenedStore(val store: StreakStore, val local: StreakLocalState)

    /**
     * Opens the local store of a signed-in reader; a store that cannot be opened or read is
     * deleted and opened afresh.
     */
    private fun openStore(userId: String): OpenedStore? {
        /**
         * Tries once, and on failure deletes the whole store and tries once more; a null result
         * means the session keeps no local persistence.
         */
        tryOpen(userId)?.let { return it }

        try {
            storeFactory.delete()
        } catch (error: Throwable) {
            Log.warn(error)
        }

        return tryOpen(userId)
    }

    private fun tryOpen(userId: String): OpenedStore? {
        val store = try {
            storeFactory.open(userId)
        } catch (error: Throwable) {
            Log.warn(error)
            null
        } ?: return null

        // A store that opened but could not be loaded is closed before returning null, so the
        // delete in openStore() can follow.
        val local = try {
            store.load()
        } catch (error: Throwable) {
            Log.warn(error)
            null
        } ?: run {
            store.close()
            return null
        }

        return OpenedStore(store, local)
    }

    // endregion
    // region Recording

    private fun record(publisherId: String, kind: StreakActionKind) {
        // Recording needs a session but not an open one; before the store opens, the action is
        // kept only in session.local, and storeCall runs it once the store opens.
        val session = session.takeUnless { isInvalidated } ?: return

        if (!index.isCountable(publisherId)) {
            Log.debug("Ignoring a streak action for $publisherId: the article is not countable")
            return
        }

        // Stored at millisecond precision.
        val actionDate = clock.instant().truncatedTo(ChronoUnit.MILLIS)
        // A null date means the feed has not yet given this article's date, so the id waits in the
        // pending list until resolvePending() finds it.
        val itemDate = index[publisherId]

        if (itemDate != null) {
            val action = StreakAction(idSource(), publisherId, itemDate, actionDate)
            session.local = session.local.withAction(kind, action)
            session.storeCall { insertAction(kind, action) }
        } else {
            // The article's date is not known yet; it is resolved once the feed has it.
            val pending = StreakPendingId(idSource(), publisherId, actionDate)
            session.local = session.local.withPending(kind, pending)
            session.storeCall { insertPending(kind, pending) }
        }

        evaluate(session)
        scheduleFlush(session)
        publish()
    }

    private fun received(articles: List<StreakFeedArticle>) {
        // Taken before the merge so a change in the non-countable set can be detected afterwards.
        val nonCountableIds = index.nonCountableIds
        index.merge(articles, resolver)

        val session = this.session?.takeIf { it.isOpen }

        // Resolving pending ids may complete a day, hence evaluate and flush. Discards alone make
        // resolvePending() return false, yet their deletion still reaches the store.
        if (session != null && resolvePending(session)) {
            evaluate(session)
            scheduleFlush(session)
            publish()
            return
        }

        if (index.nonCountableIds != nonCountableIds) {
            publish()
        }
    }

    // endregion
    // region Lists

    private fun loadLists(session: Session) {
        if (session.isLoading) {
            session.reloadAfterLoad = true
            return
        }

        session.isLoading = true

        session.scope.launchWithOuterScope {
            // Loads every list at once and waits for all of them before handling any result.
            val results = StreakList.entries.map { list ->
                asyncWithOuterScope { list to backend.load(list) }
            }.awaitAll()

            // Cleared before loaded() so that a reload requested from here on starts a new load
            // instead of being coalesced.
            session.isLoading = false
            loaded(session, results)

            if (session.reloadAfterLoad) {
                session.reloadAfterLoad = false
                loadLists(session)
            }

            publish()
        }
    }

    private fun loaded(session: Session, results: List<Pair<StreakList, StreakBackendResult<List<StreakRemoteItem>>>>) {
        // The return inside this inline builder leaves loaded() itself. For example, if READ
        // succeeds, SHARED is NotFound and COMPLETED fails otherwise, the whole load is discarded:
        // lists stay unchanged and there is no evaluate or flush.
        val lists = buildMap<StreakList, List<StreakRemoteItem>> {
            var isFailed = false

            for ((list, result) in results) {
                when (result) {
                    is StreakBackendResult.Success -> {
                        put(list, result.value)
                    }

                    // A list that has never been written is empty; any other failure leaves the lists as they were.
                    is StreakBackendResult.Failure -> {
                        if (result.error == StreakBackendError.NotFound) {
                            put(list, emptyList())
                        } else {
                            report(result.error, "Loading the streak list $list failed")
                            isFailed = true
                        }
                    }
                }
            }

            if (isFailed) {
                return
            }
        }

        // All three keys are present here, since any failure other than NotFound has already
        // returned.
        session.lists = codec.lists(
            read = lists.get(StreakList.READ_ARTICLES).orEmpty(),
            shared = lists.get(StreakList.SHARED_ARTICLES).orEmpty(),
            completedDays = lists.get(StreakList.COMPLETED_DAYS).orEmpty()
        )

        evaluate(session)

        // The status becomes ready at once when yesterday needs no check; otherwise
        // runEdgeCaseCheck() sets it when it finishes.
        if (!session.isStatusReady && !needsEdgeCaseCheck(session)) {
            session.isStatusReady = true
        }

        if (session.isEdgeCaseCheckRequested) {
            session.isEdgeCaseCheckRequested = false
            runEdgeCaseCheck(session)
        }

        // Flushes right after a load, without waiting for the flush timer, so writes that queued
        // while lists were missing go out.
        flush(session)
    }

    private fun addCompletedDays(session: Session, completedDays: List<LocalDate>) {
        // Days already queued are skipped; days the backend already has are removed later in
        // writeCompletedDays().
        val newDays = completedDays.filterNot(session.local.completedDayQueue::contains)

        if (newDays.isEmpty()) {
            return
        }

        for (day in newDays) {
            // Appended at the end, so the queue keeps the order in which days were found; only the
            // merge in start() sorts it.
            session.local = session.local.copy(completedDayQueue = session.local.completedDayQueue + day)
            session.storeCall { insertCompletedDay(day) }
        }

        writeCompletedDays(session)
    }

    private fun removeCompletedDays(session: Session, completedDays: List<LocalDate>) {
        session.local = session.local.copy(completedDayQueue = session.local.completedDayQueue.minus(completedDays.toSet()))
        session.storeCall { deleteCompletedDays(completedDays) }
    }

    // endregion

    private fun needsEdgeCaseCheck(session: Session): Boolean {
        // False when lists are missing or viewThreshold is null; otherwise true only if yesterday
        // is in neither the remote completed days nor the local queue.
        return config.viewThreshold != null &&
            session.lists?.let { lists -> yesterday() !in rules.allCompletedDays(lists, session.local) } == true
    }

    // Returns true only when some id was resolved into an action; ids that were only discarded
    // still get persisted but return false.
    private fun resolvePending(session: Session): Boolean {
        val now = clock.instant()
        var anyResolved = false

        for (kind in StreakActionKind.entries) {
            val resolution = rules.resolvePending(
                pending = session.local.pending(kind),
                index = index,
                now = now
            )

            if (resolution.resolved.isEmpty() && resolution.discarded.isEmpty()) {
                continue
            }

            // Remaining ids replace the pending list, and resolved actions are put in front of the
            // queue, as withActions() always does.
            session.local = session.local.withPendingIds(kind, resolution.remaining)
            session.local = session.local.withActions(kind, resolution.resolved.map(StreakRules.Resolution.Resolved::action))

            session.storeCall {
                deletePending(resolution.discarded.map(StreakPendingId::id))
                resolve(kind, resolution.resolved)
            }

            if (resolution.resolved.isNotEmpty()) {
                anyResolved = true
            }
        }

        return anyResolved
    }

    /**
     * Checks from yesterday's feed whether yesterday was completed, when the lists alone do not
     * show it.
     */
    private fun runEdgeCaseCheck(session: Session) {
        val url = config.yesterdayFeedUrl

        // When no check is needed, or there is no feed URL, the status is ready at once.
        if (!(needsEdgeCaseCheck(session) && url != null)) {
            session.isStatusReady = true
            return
        }

        // Only one check runs per session; a second call returns without marking the status ready,
        // leaving that to the running check.
        if (session.isEdgeCaseCheckRunning) {
            return
        }

        session.isEdgeCaseCheckRunning = true
        val date = yesterday()

        session.scope.launchWithOuterScope {
            val feed = feedSource.fetchYesterday(url)
            session.isEdgeCaseCheckRunning = false

            // On failure isStatusReady stays as it was, so the status stays unpublished until a
            // later load finds no check needed or a later requested check succeeds.
            if (feed == null) {
                Log.warn("Fetching yesterday's feed for the streak check failed")
                publish()
                return@launchWithOuterScope
            }

            // Merging into the shared index lets pending ids dated yesterday resolve as well.
            index.merge(feed, resolver)
            resolvePending(session)

            // The day changed during the fetch, so the check is run again for the new yesterday.
            if (yesterday() != date) {
                runEdgeCaseCheck(session)
                publish()
                return@launchWithOuterScope
            }

            session.lists?.let { lists ->
                if (needsEdgeCaseCheck(session)) {
                    // The read list combined with the queued reads is matched against yesterday's
                    // dated feed articles to decide whether that day counts.
                    val items = rules.effectiveItems(items = lists.read, actions = session.local.readQueue)
                    val datedArticles = resolver.datedArticles(feed)

                    if (rules.edgeCaseCompletes(day = date, itemDates = datedArticles, readItems = items)) {
                        addCompletedDays(session, listOf(date))
                    }
                }
            }

            evaluate(session)
            session.isStatusReady = true
            scheduleFlush(session)
            publish()
        }
    }

    // Needs loaded lists. Per kind, at most one pass writes at a time.
    private fun writeActions(session: Session, kind: StreakActionKind) {
        val lists = session.lists ?: return

        // A pass of this kind is already writing; it flushes again when it ends.
        if (kind in session.writesInFlight) {
            session.flushAfterWrites = true
            return
        }

        val plan = rules.planFlush(actions = session.local.queue(kind), items = lists.items(kind))

        if (plan.drops.isNotEmpty()) {
            removeActions(session, kind, plan.drops)
        }

        if (plan.writes.isNotEmpty()) {
            // Marked before launching so that a call made before the pass starts sees it and sets
            // flushAfterWrites.
            session.writesInFlight += kind
            session.scope.launchWithOuterScope {
                write(session, kind, plan.writes)
            }
        }
    }

    private suspend fun write(session: Session, kind: StreakActionKind, writes: List<StreakAction>) {
        // Actions are written one after another. Each success removes the action from the queue
        // and adds it to the lists, so a later plan does not send it again.
        for (action in writes) {
            when (val result = backend.put(kind.list, action.publisherId, codec.properties(action))) {
                is StreakBackendResult.Success -> {
                    removeActions(session, kind, listOf(action))
                    session.lists = session.lists?.withItem(
                        actionKind = kind,
                        item = StreakListItem(action.publisherId, action.itemDate, action.actionDate)
                    )
                }

                is StreakBackendResult.Failure -> {
                    when (result.error) {
                        // Anything else than a rejection keeps the action queued for a later pass.
                        is StreakBackendError.Rejected -> {
                            report(result.error, "The server rejected a streak action for ${action.publisherId}")
                            removeActions(session, kind, listOf(action))
                        }

                        else -> {
                            // The pass stops at the first failure that is not a rejection; this
                            // action and the later ones stay queued, and no refresh is scheduled.
                            report(result.error, "Writing a streak action failed")
                            session.writesInFlight -= kind
                            evaluate(session)
                            publish()
                            return
                        }
                    }
                }
            }

            // Evaluated after each written or rejected action, so a completed day can be queued
            // before the pass ends.
            evaluate(session)
            publish()
        }

        session.writesInFlight -= kind
        scheduleRefresh(session)

        // One flag serves both kinds: a flush requested during either pass is run by whichever
        // pass ends first.
        if (session.flushAfterWrites) {
            session.flushAfterWrites = false
            scheduleFlush(session)
        }
    }

    private fun removeActions(session: Session, kind: StreakActionKind, actions: List<StreakAction>) {
        val ids = actions.map(StreakAction::id)
        // Removes by id from memory and the store, keeping the order of what remains.
        session.local = session.local.withoutActions(kind, ids.toSet())
        session.storeCall { deleteActions(ids) }
    }

    private fun writeCompletedDays(session: Session) {
        val lists = session.lists ?: return

        if (session.isCompletedDayWriteInFlight) {
            return
        }

        // Days the backend already has need no write.
        val knownDays = session.local.completedDayQueue.filter(lists.completedDays::contains)

        if (knownDays.isNotEmpty()) {
            removeCompletedDays(session, knownDays)
        }

        val day = session.local.completedDayQueue.firstOrNull() ?: return
        session.isCompletedDayWriteInFlight = true

        session.scope.launchWithOuterScope {
            // Sends only the day's item id, with no properties.
            val result = backend.put(StreakList.COMPLETED_DAYS, StreakCalendarKt.toItemId(day), null)

            session.isCompletedDayWriteInFlight = false

            when (result) {
                is StreakBackendResult.Success -> {
                    session.lists = session.lists?.let { lists ->
                        lists.copy(completedDays = lists.completedDays + day)
                    }

                    writeCompletedDays(session)
                }

                is StreakBackendResult.Failure -> {
                    if (result.error is StreakBackendError.Rejected) {
                        report(result.error, "The server rejected the completed streak day $day")
                        removeCompletedDays(session, listOf(day))
                        writeCompletedDays(session)
                    } else {
                        // Other failures keep the day queued; it is retried on a later flush,
                        // while a rejected day is dropped and the next one is sent.
                        report(result.error, "Writing a completed streak day failed")
                    }
                }
            }

            publish()
        }
    }

    private fun scheduleRefresh(session: Session) {
        // Each pass restarts the timer, so passes ending close together lead to one reload.
        session.refreshTimer?.cancel()

        session.refreshTimer = session.scope.launchWithOuterScope {
            delay(REFRESH_DELAY.toMillis())
            loadLists(session)
        }
    }

    private fun scheduleFlush(session: Session) {
        // Debounces: several records within FLUSH_DELAY lead to one flush.
        session.flushTimer?.cancel()

        session.flushTimer = session.scope.launchWithOuterScope {
            delay(FLUSH_DELAY.toMillis())
            flush(session)
            publish()
        }
    }

    private fun flush(session: Session) {
        // Skipped without lists; loaded() flushes once they arrive.
        if (session.lists == null) {
            return
        }

        prune(session)
        writeActions(session, StreakActionKind.READ)
        writeActions(session, StreakActionKind.SHARE)
        writeCompletedDays(session)
    }

    /**
     * Drops the local state the rules no longer keep.
     */
    private fun prune(session: Session) {
        val now = clock.instant()
        session.local = rules.pruned(session.local, now)
        // Drops stored rows older than MAXIMUM_ACTION_AGE before now, alongside the in-memory
        // pruning by the rules.
        session.storeCall { deleteBefore(now.minus(StreakRules.MAXIMUM_ACTION_AGE)) }
    }

    private fun scheduleMidnightTimer(session: Session) {
        session.midnightTimer?.cancel()

        // The delay is measured from the time taken here to the start of the next day in the
        // rules' calendar, and dayMayHaveChanged() then schedules the following one.
        val now = clock.instant()
        val nextDay = rules.calendar.startOfNextDay(now)

        session.midnightTimer = session.scope.launchWithOuterScope {
            val millisUntil = Duration.between(now, nextDay).toMillis()
            delay(millisUntil)
            dayMayHaveChanged()
        }
    }

    private fun publish() {
        val session = this.session.takeUnless { isInvalidated }
        val lists = session?.lists

        // Read articles are published as soon as the lists are loaded; the status also waits for
        // isStatusReady.
        mutableReadArticles.value = if (session != null && lists != null) {
            rules.readArticleIds(lists, session.local)
        } else {
            null
        }

        mutableStreakStatus.value = if (session != null && lists != null && session.isStatusReady) {
            rules.status(clock.instant(), lists, session.local, index.nonCountableIds)
        } else {
            null
        }

        mutableNonCountableArticles.value = index.nonCountableIds
    }

    private fun report(error: StreakBackendError, message: String) {
        Log.warn("$message: $error")
    }

    // Yesterday is taken in the rules' calendar, based on the current instant.
    private fun yesterday(): LocalDate = rules.calendar.day(clock.instant()).minusDays(1)

    companion object {
        /** How long changes are gathered before they are flushed. */
        val FLUSH_DELAY: Duration = Duration.ofMillis(500)

        /** How long after a write pass the lists are loaded again. */
        val REFRESH_DELAY: Duration = Duration.ofSeconds(1)
    }
}

private val StreakActionKind.list: StreakList
    get() = when (this) {
        StreakActionKind.READ -> StreakList.READ_ARTICLES
        StreakActionKind.SHARE -> StreakList.SHARED_ARTICLES
    }

/**
 * Items are keyed by publisher id, as withItem() inserts them.
 */
private fun StreakLists.items(actionKind: StreakActionKind): Map<String, StreakListItem> {
    return when (actionKind) {
        StreakActionKind.READ -> read
        StreakActionKind.SHARE -> shared
    }
}

private fun StreakLocalState.withoutActions(
    actionKind: StreakActionKind,
    completedIds: Set<String>,
): StreakLocalState {
    return when (actionKind) {
        StreakActionKind.READ -> copy(
            readQueue = readQueue.filterNot { it.id in completedIds },
        )

        StreakActionKind.SHARE -> copy(
            shareQueue = shareQueue.filterNot { it.id in completedIds },
        )
    }
}

private fun StreakLocalState.queue(actionKind: StreakActionKind): List<StreakAction> {
    return when (actionKind) {
        StreakActionKind.READ -> readQueue
        StreakActionKind.SHARE -> shareQueue
    }
}

private fun StreakLocalState.pending(actionKind: StreakActionKind): List<StreakPendingId> {
    return when (actionKind) {
        StreakActionKind.READ -> readPending
        StreakActionKind.SHARE -> sharePending
    }
}

private fun StreakLocalState.withAction(
    actionKind: StreakActionKind,
    action: StreakAction,
): StreakLocalState {
    return withActions(actionKind, listOf(action))
}

/**
 * New actions go in front of the queue, unlike withPending(), which appends at the end.
 */
private fun StreakLocalState.withActions(
    actionKind: StreakActionKind,
    actions: List<StreakAction>,
): StreakLocalState {
    return when (actionKind) {
        StreakActionKind.READ -> copy(readQueue = actions + readQueue)
        StreakActionKind.SHARE -> copy(shareQueue = actions + shareQueue)
    }
}

private fun StreakLists.withItem(
    actionKind: StreakActionKind,
    item: StreakListItem,
): StreakLists {
    return when (actionKind) {
        StreakActionKind.READ -> copy(read = read + (item.publisherId to item))
        StreakActionKind.SHARE -> copy(shared = shared + (item.publisherId to item))
    }
}

private fun StreakLocalState.withPending(
    actionKind: StreakActionKind,
    pendingId: StreakPendingId,
): StreakLocalState {
    return withPendingIds(actionKind, pending(actionKind) + pendingId)
}

private fun StreakLocalState.withPendingIds(
    actionKind: StreakActionKind,
    pendingIds: List<StreakPendingId>,
): StreakLocalState {
    return when (actionKind) {
        StreakActionKind.READ -> copy(readPending = pendingIds)
        StreakActionKind.SHARE -> copy(sharePending = pendingIds)
    }
}

/**
 * The other state's entries come first; start() passes the in-memory state as the other, so
 * actions recorded before opening lead each list. Completed days become distinct and ascending.
 */
private operator fun StreakLocalState.plus(other: StreakLocalState): StreakLocalState {
    return StreakLocalState(
        readQueue = other.readQueue + readQueue,
        shareQueue = other.shareQueue + shareQueue,
        readPending = other.readPending + readPending,
        sharePending = other.sharePending + sharePending,
        completedDayQueue = (other.completedDayQueue + completedDayQueue).distinct().sorted(),
    )
}
