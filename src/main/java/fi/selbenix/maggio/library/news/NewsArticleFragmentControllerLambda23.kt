package fi.selbenix.maggio.library.news

/**
 * Zero-argument callback that returns NewsArticleFragmentController.`setupViews$lambda$39`'s
 * result.
 */
class NewsArticleFragmentControllerLambda23 : Function0<Any?> {
    override fun invoke(): Any? {
        return NewsArticleFragmentController.`setupViews$lambda$39`()
    }
}
