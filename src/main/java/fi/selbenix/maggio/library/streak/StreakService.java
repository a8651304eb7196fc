/*
 * Public streak service API: state flows for the streak status and for read and non-countable
 * article ids, plus calls to record reads and shares and to invalidate. The companion's make
 * builds the live implementation with an SQLite store factory over the database directory, the UTC
 * system clock, a child scope and the filesystem coroutine context.
 */
package fi.selbenix.maggio.library.streak;

import fi.selbenix.common.CoroutineContexts;

import java.io.File;
import java.time.Clock;

import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.StateFlow;

public interface StreakService {
    /**
     * Static handle to the single Companion instance, so Java callers reach make as
     * StreakService.COMPANION.make.
     */
    Companion COMPANION = Companion.$$INSTANCE;

    StateFlow<StreakServiceStreakStatus> getStreakStatus();

    StateFlow<Set<String>> getReadArticles();

    StateFlow<Set<String>> getNonCountableArticles();

    void recordArticle(String articleId);

    void recordShare(String articleHref);

    void invalidate();

    public static final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Each call creates its own store factory and supervised scope, so two services made this
         * way share neither.
         */
        public final StreakService make(StreakServiceConfig config, StreakListBackend listBackend, StreakFeedSource feedSource, StreakAuthState auth, StreakLifecycleSignals lifecycle, File databaseDirectory, CoroutineScope scope) {
            Object liveCompanion = StreakServiceLive.Companion;
            Dispatchers dispatchers = Dispatchers.INSTANCE;
            // The scope adds a supervisor job, parented to the caller's job, to the caller's
            // context, so a failing child coroutine does not cancel its siblings.
            return (StreakService)(new StreakServiceLive(config, listBackend, feedSource, auth, lifecycle, new SqliteStreakStoreFactory(databaseDirectory), Clock.systemUTC(), CoroutineScopeKt.CoroutineScope(scope.getCoroutineContext().plus(SupervisorKt.SupervisorJob(scope.getCoroutineContext().get(Job.Key)))), CoroutineContexts.INSTANCE.getFs()));
        }
    }
}
