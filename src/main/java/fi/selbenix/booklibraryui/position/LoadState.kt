package fi.selbenix.booklibraryui.position

/**
 * Load state of PositionSyncLocalStore's stored keys: Initial, LoadStarted or Updated.
 */
internal sealed class LoadState

/** Nothing has been read from disk yet. */
internal object Initial : LoadState()
