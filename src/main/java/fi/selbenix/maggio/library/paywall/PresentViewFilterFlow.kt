package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.ApplicationLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the app-to-foreground events of the upstream lifecycle flow.
 */
class PresentViewFilterFlow(
  private val upstream: Flow<ApplicationLifecycle.Event>,
) : Flow<ApplicationLifecycle.Event.AppToForeground> {
  /**
   * Each collect starts a new upstream collection through a fresh filtering collector.
   */
  public override suspend fun collect(collector: FlowCollector<ApplicationLifecycle.Event.AppToForeground>) {
    this.upstream.collect(PresentViewFilterCollector(collector))
  }
}
