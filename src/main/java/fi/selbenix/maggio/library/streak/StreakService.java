package fi.selbenix.maggio.library.streak;

import fi.selbenix.common.CoroutineContexts;

import java.io.File;
import java.time.Clock;

import kotlinx.coroutines.flow.StateFlow;

import unnamed.CoroutineScope;
import unnamed.CoroutineScopeFactory;
import unnamed.DispatcherHolder;
import unnamed.Dispatchers;
import unnamed.JobHolder;

public interface StreakService {
    Companion COMPANION = Companion.$$INSTANCE;

    StateFlow getStreakStatus();

    StateFlow getReadArticles();

    StateFlow getNonCountableArticles();

    void recordArticle(String articleId);

    void recordShare(String articleHref);

    void invalidate();

    public static final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Builds the live service with a SQLite store factory under databaseDirectory and the UTC
         * system clock.
         */
        public final StreakService make(StreakServiceConfig config, StreakListBackend listBackend, StreakFeedSource feedSource, StreakAuthState auth, StreakLifecycleSignals lifecycle, File databaseDirectory, CoroutineScope scope) {
            Object liveCompanion = StreakServiceLive.Companion;
            Dispatchers dispatchers = DispatcherHolder.INSTANCE;
            // The scope adds a supervisor job to the caller's context, so a failing child
            // coroutine does not cancel its siblings.
            return (StreakService)(new StreakServiceLive(config, listBackend, feedSource, auth, lifecycle, new SqliteStreakStoreFactory(databaseDirectory), Clock.systemUTC(), CoroutineScopeFactory.create(scope.getCoroutineContext().plus(JobHolder.DEFAULTS.supervisor)), CoroutineContexts.INSTANCE.getFs(), null, 512, null));
        }
    }
}
