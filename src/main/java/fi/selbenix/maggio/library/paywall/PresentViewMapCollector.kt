/*
 * Emits Unit downstream for every lifecycle event, keeping only the fact that an event arrived,
 * not its kind.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.ApplicationLifecycle
import kotlinx.coroutines.flow.FlowCollector

class PresentViewMapCollector(
  private val downstream: FlowCollector<Unit>,
) : FlowCollector<ApplicationLifecycle.Event> {
  public override suspend fun emit(value: ApplicationLifecycle.Event) {
    downstream.emit(Unit)
  }
}
