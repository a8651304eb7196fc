/*
 * Uses one captured value in two roles: as a BiFunction it passes both inputs to
 * BookDetailsFragment.combineLibrary, and as a log message it formats the value as a file.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.articleassets.ArticleAssetsManager
import fi.selbenix.rxjava.functions.BiFunction
import java.io.File

class BookDetailsFragmentLambda20(
    @JvmField val captured: Any?,
) : BiFunction<Any?, Any?, Any?>, Log.LogMessage {
    override fun apply(
        t: Any?,
        u: Any?,
    ): Any? = BookDetailsFragment.combineLibrary(captured as BookDetailsFragmentLambda19, t, u)

    /**
     * This works only when the captured value is a File, while apply needs a
     * BookDetailsFragmentLambda19.
     */
    override fun message(): String = ArticleAssetsManager.fileMessage(captured as File)
}
