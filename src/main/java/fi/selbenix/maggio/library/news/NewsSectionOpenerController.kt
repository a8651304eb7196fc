package fi.selbenix.maggio.library.news

import android.net.Uri
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

/**
 * Opens a linked section front: the link's path and parameters are resolved against the news
 * config's section base URL, and the feed at that URL is presented in a [NewsSectionFragment].
 */
class NewsSectionOpenerController(
    private val sectionBaseUrl: String?,
) : NewsSectionOpenerFactory {
    override fun newSectionOpener(): NewsSectionOpener? {
        val baseUrl = sectionBaseUrl ?: return null
        return object : NewsSectionOpener {
            override fun openSection(sectionFrontUrl: UniversalLinkParserResult.SectionFrontUrl, source: NavigationSource) {
                val url = sectionUrl(baseUrl, sectionFrontUrl)
                Provider.fragmentPresenter.last { presenter ->
                    presenter?.presentFragment(NewsSectionFragment.newInstance(url, source), url)
                }
            }
        }
    }

    companion object {
        fun sectionUrl(baseUrl: String, sectionFrontUrl: UniversalLinkParserResult.SectionFrontUrl): String {
            val builder = Uri.parse(baseUrl).buildUpon().appendEncodedPath(sectionFrontUrl.path.trimStart('/'))
            // Gson reads every JSON number as a Double: whole numbers go out without a fraction.
            sectionFrontUrl.params.forEach { (key, value) ->
                val text = (value as? Double)?.takeIf { it % 1.0 == 0.0 }?.toLong()?.toString() ?: value.toString()
                builder.appendQueryParameter(key, text)
            }
            return builder.build().toString()
        }
    }
}
