/*
 * Gives applySettings a guid lookup and a download check for each item, plus a read-books store
 * taken from Provider by default, which may be null.
 */
package fi.selbenix.booklibraryui.settings

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid

class SettingsFilter<T>(
    val readBooksListStore: ReadBooksListStore? = Provider.readBooksListStore.value?.value,
    val trackGuid: (T) -> Guid,
    val isDownloaded: (T) -> Boolean,
)
