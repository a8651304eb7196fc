/*
 * Immutable record of one article found in the layout tree: its key, its frame in root coordinates
 * or relative to its carousel when it has one, the frame of that carousel if any, and the
 * alternative it sits inside if any.
 */
package fi.selbenix.maggio.library.n4k;

public final class News4000ArticleRef {
    private final Alternative alternative;
    private final News4000ArticleKey article;
    private final News4000Rect carouselFrame;
    private final News4000Rect frame;

    /**
     * Identifies the alternative an article belongs to by container id and alternative id;
     * isDefault marks the first alternative of its container, which counts as shown when the store
     * has no selection.
     */
    public static final class Alternative {
        private final String containerId;
        private final String id;
        private final boolean isDefault;

        public Alternative(String containerId, String id, boolean isDefault) {
            containerId.getClass();
            id.getClass();
            this.containerId = containerId;
            this.id = id;
            this.isDefault = isDefault;
        }

        public final String getContainerId() {
            return this.containerId;
        }

        public final String getId() {
            return this.id;
        }

        public final boolean isDefault() {
            return this.isDefault;
        }
    }

    /**
     * article and frame must be non-null; carouselFrame and alternative may be null for articles
     * outside any carousel or alternative.
     */
    public News4000ArticleRef(News4000ArticleKey article, News4000Rect frame, News4000Rect carouselFrame, Alternative alternative) {
        article.getClass();
        frame.getClass();
        this.article = article;
        this.frame = frame;
        this.carouselFrame = carouselFrame;
        this.alternative = alternative;
    }

    public final Alternative getAlternative() {
        return this.alternative;
    }

    public final News4000ArticleKey getArticle() {
        return this.article;
    }

    public final News4000Rect getCarouselFrame() {
        return this.carouselFrame;
    }

    public final News4000Rect getFrame() {
        return this.frame;
    }
}
