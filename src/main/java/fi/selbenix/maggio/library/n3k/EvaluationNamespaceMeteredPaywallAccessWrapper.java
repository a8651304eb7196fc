/*
 * Presents an article's metered paywall access as three boolean members, isMetered, isNoAccess and
 * isFree. Each is true only when the wrapped value equals the matching constant. Any other name
 * yields null, and a null access makes all three false.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.maggio.library.news.NewsSectionFeedArticle;

import java.util.List;

public final class EvaluationNamespaceMeteredPaywallAccessWrapper implements EvaluationNamespace {
    private final NewsSectionFeedArticle.MeteredPaywallAccess access;

    public EvaluationNamespaceMeteredPaywallAccessWrapper(NewsSectionFeedArticle.MeteredPaywallAccess access) {
        this.access = access;
    }

    public final NewsSectionFeedArticle.MeteredPaywallAccess getAccess() {
        return this.access;
    }

    @Override
    public Object get(String memberName) {
        // The switch on hashCode only narrows the candidate and equals confirms it, so a different
        // string with the same hash breaks out and returns null.
        switch (memberName.hashCode()) {
            case 375669086:
                if (memberName.equals("isMetered")) {
                    return access == NewsSectionFeedArticle.MeteredPaywallAccess.METERED;
                }
                break;
            case -673627697:
                if (memberName.equals("isNoAccess")) {
                    return access == NewsSectionFeedArticle.MeteredPaywallAccess.NO_ACCESS;
                }
                break;
            case -1180503370:
                if (memberName.equals("isFree")) {
                    return access == NewsSectionFeedArticle.MeteredPaywallAccess.FREE;
                }
                break;
        }

        return null;
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }
}
