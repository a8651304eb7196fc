/*
 * Builds a Driver for one view from the layout specification, app-wide services and the view's
 * metrics. makeDriver returns null when no screen layout fits the view. Otherwise it creates one
 * SharedState, one Analytics and one set of date formatters, and hands the same instances to both
 * calculators. The Driver gets that same SharedState, so its accessedStateKeys reads the state
 * both calculators use.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import fi.selbenix.maggio.library.util.StringProvider

data class DriverFactory(
    val articleDateFormatter: NewsArticleDateFormatting,
    val clock: Clock,
    val eventWriter: EventWriter,
    val typefaceMetrics: TypefaceMetrics,
    val savedArticles: SavedArticles,
    val sharedStateStorage: SharedStateStorage,
    val stringProvider: StringProvider,
    val sdkVersionCode: Int
) {
    internal fun makeDriver(
        assetAccess: AssetAccess,
        spec: LayoutSpecification,
        log: StylingLog,
        evaluationNamespace: EvaluationNamespace,
        feedSectionInfo: FeedSectionInfo,
        font_scale: Double,
        userIsSignedInProvider: UserIsSignedInProvider,
        viewInfo: ViewInfo
    ): Driver? {
        val dateFormatters = DateFormatters.makeFromLayoutSpec(spec, stringProvider.locale)
        // The clock sits inside a lambda, so the current date is read each time the environment
        // asks for it, not once here.
        val env =
            LiveFunctionEnvironment(userIsSignedInProvider, stringProvider.locale, sdkVersionCode) { clock.currentDate }
        val screenLayouter =
            ScreenLayouter.make(
                assetAccess,
                dateFormatters,
                env,
                spec,
                log,
                feedSectionInfo, viewInfo, font_scale, typefaceMetrics
            ) ?: run {
                // Logs the view info and returns no driver at all when ScreenLayouter.make yields
                // null.
                log.warn("Couldn't find a screen layout for view", value = mapOf("viewInfo" to viewInfo))
                return null
            }
        val scaler = ValueScaler(viewInfo.scale, font_scale)
        val fonts = Fonts(emptyList(), assetAccess)
        // Starts with an empty namespace. Placement receives a function that layers any new
        // namespace on top of this context.
        val context = DefaultContext(assetAccess, dateFormatters, fonts, scaler, EmptyNamespace.INSTANCE, typefaceMetrics)
        val analytics = Analytics(eventWriter)
        // A single instance, passed to PlacementCalculator, SizeCalculator and Driver.
        val sharedState = SharedState(sharedStateStorage)
        return Driver(
            ColumnPositionCalculator(screenLayouter),
            log,
            PlacementCalculator(
                analytics,
                assetAccess,
                dateFormatters,
                env,
                spec,
                log,
                { newNamespace: EvaluationNamespace ->
                    context.withOverlayNamespace(newNamespace)
                },
                screenLayouter.makeRounder(),
                scaler,
                screenLayouter,
                evaluationNamespace,
                sharedState,
                typefaceMetrics
            ),
            screenLayouter,
            sharedState,
            SizeCalculator.make(
                analytics, articleDateFormatter, assetAccess, dateFormatters, env, spec, log,
                scaler, screenLayouter, sharedState, typefaceMetrics, viewInfo, savedArticles,
                evaluationNamespace, stringProvider
            )
        )
    }
}
