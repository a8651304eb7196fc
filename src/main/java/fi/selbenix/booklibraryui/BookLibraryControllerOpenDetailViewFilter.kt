package fi.selbenix.booklibraryui

import kotlinx.coroutines.flow.FlowCollector

// Forwards only READY content states to the downstream collector.
class BookLibraryControllerOpenDetailViewFilter<T>(
  private val collector: FlowCollector<T?>,
) : FlowCollector<T?> {
  /**
   * Values not equal to READY, including null, are dropped and never reach the collector.
   */
  public override suspend fun emit(`value`: T?) {
    if (`value` == ContentState.State.READY) {
      this.collector.emit(`value`)
      return
    } else {
      return
    }
  }
}
