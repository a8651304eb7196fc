/*
 * Exposes a feed section to expressions through two members, backgroundColor and name, and
 * tolerates a missing section.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.maggio.library.news.NewsFeedSection;

import java.util.List;

public final class FeedSectionInfo implements EvaluationNamespace {
    private final NewsFeedSection feedSection;
    private final DisplayColorVariants colorVariants;

    public FeedSectionInfo(NewsFeedSection feedSection) {
        this.feedSection = feedSection;
        // Colour variants are derived once at construction; with no section, fromColorGroup
        // receives null.
        this.colorVariants = DisplayColorVariants.Companion.fromColorGroup(feedSection != null ? feedSection.getBackgroundColor() : null);
    }

    @Override
    public Object get(String memberName) {
        if (memberName.equals("backgroundColor")) {
            return this.colorVariants;
        }
        // When there is no section, name resolves to null, the same as an unknown member.
        if (memberName.equals("name")) {
            NewsFeedSection feedSection = this.feedSection;
            if (feedSection != null) {
                return feedSection.getName();
            }
        }

        return null;
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }
}
