/*
 * Forwards only AppToForeground lifecycle events to the downstream collector and silently drops
 * every other event, so downstream sees a narrowed event type.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.ApplicationLifecycle
import kotlinx.coroutines.flow.FlowCollector

class PresentViewFilterCollector(
  private val downstream: FlowCollector<ApplicationLifecycle.Event.AppToForeground>,
) : FlowCollector<ApplicationLifecycle.Event> {
  public override suspend fun emit(value: ApplicationLifecycle.Event) {
    if (value is ApplicationLifecycle.Event.AppToForeground) {
        this.downstream.emit(value)
    }
  }
}
