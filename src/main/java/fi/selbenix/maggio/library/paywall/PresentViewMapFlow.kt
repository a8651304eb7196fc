/*
 * Maps a lifecycle-event flow to a Unit flow; each collect starts its own upstream collection
 * through a new PresentViewMapCollector.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.ApplicationLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PresentViewMapFlow(
  private val upstream: Flow<ApplicationLifecycle.Event>,
) : Flow<Unit> {
  public override suspend fun collect(collector: FlowCollector<Unit>) {
    this.upstream.collect(PresentViewMapCollector(collector))
  }
}
