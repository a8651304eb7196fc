package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList

/** Told by a ReadingListStore when its list changes; fromRemote is true when the server's list caused it. */
interface ReadingListDidUpdateListener {
    fun onUpdate(newReadingList: ReadingList?, oldReadingList: ReadingList?, fromRemote: Boolean)
}
