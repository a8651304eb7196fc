/*
 * Builds the stores used when running standalone. The membership store is built from the
 * saved-articles service and, when a streak service is given, from its read and non-countable
 * article sources. Shared state is held by a store wrapping the given storage. Marking an article
 * as read goes to the streak service if one exists; otherwise the event is only logged.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.common.Log;
import fi.selbenix.common.sharedstate.SharedStateStorage;
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService;
import fi.selbenix.maggio.library.streak.StreakService;

public final class News4000StandaloneStores {
    public static final int $stable = 8;
    private final News4000MembershipStore membership;
    private final StreakService streakService;
    private final News4000SharedStateStore sharedState;
    private final News4000Today today;

    public News4000StandaloneStores(SavedArticlesService savedArticlesService, StreakService streakService, SharedStateStorage sharedStateStorage, News4000Today today) {
        this.streakService = streakService;
        this.today = today;
        // Without a streak service, both article sources are passed as null.
        this.membership = new News4000StandaloneMembershipStore(savedArticlesService, streakService != null ? streakService.getReadArticles() : null, streakService != null ? streakService.getNonCountableArticles() : null);
        this.sharedState = new News4000SharedStateStorageStore(sharedStateStorage);
    }

    public final News4000MembershipStore getMembership() {
        return this.membership;
    }

    public final News4000SharedStateStore getSharedState() {
        return this.sharedState;
    }

    public final News4000Today getToday() {
        return this.today;
    }

    public final void markArticleAsRead(String articleId) {
        StreakService streakService = this.streakService;
        // With no streak service the read is logged and nothing is recorded.
        if (streakService == null) {
            Log.info("N4K: no streak service, ignoring the read article " + articleId);
        } else {
            Log.info("N4K: marking article " + articleId + " as read");
            streakService.recordArticle(articleId);
        }
    }
}
