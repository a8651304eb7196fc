package fi.selbenix.maggio.library.news

/**
 * Zero-argument callback that returns NewsArticleFragmentController.`rendererSize$lambda$31`'s
 * result.
 */
class NewsArticleFragmentControllerLambda8 : Function0<Any?> {
    override fun invoke(): Any? {
        return NewsArticleFragmentController.`rendererSize$lambda$31`()
    }
}
