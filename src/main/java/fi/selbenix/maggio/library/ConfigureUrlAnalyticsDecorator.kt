/*
 * Passes the given analytics context provider to
 * UrlAnalyticsDecoratorHolder.configureUrlAnalyticsDecorator, which sets up its URL analytics
 * decorator, and returns nothing.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.common.interfaces.AnalyticsContextProvider

internal object ConfigureUrlAnalyticsDecorator : Function1<AnalyticsContextProvider, Unit> {
  override operator fun invoke(analyticsContextProvider: AnalyticsContextProvider): Unit {
    UrlAnalyticsDecoratorHolder.configureUrlAnalyticsDecorator(analyticsContextProvider)
  }
}
