package fi.selbenix.editions.internal

import java.util.UUID

/**
 * Tells the cover cache which editions' covers to keep when it purges. prepare() runs on the main
 * thread before a purge asks keepInCache() from the file system thread.
 */
interface KeepInCachePolicy {
    fun keepInCache(uuid: UUID): Boolean

    fun prepare()
}
