/*
 * Adapts a PositionSyncReducerContext into a two-argument function, so it can act as a store's
 * reducer by passing each state and command straight to reduce.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.position.PositionSyncCommand
import fi.selbenix.booklibraryui.position.PositionSyncReducerContext
import fi.selbenix.booklibraryui.position.PositionSyncState

internal class BookLibraryControllerConfigurePositionSyncStore(
  private val reducer: PositionSyncReducerContext,
) : Function2<PositionSyncState, PositionSyncCommand, Pair<*, *>> {
  override fun invoke(
    state: PositionSyncState,
    command: PositionSyncCommand,
  ): Pair<*, *> {
    // The result is an untyped pair, so callers must know which types reduce puts in each slot.
    return reducer.reduce(state, command)
  }
}
