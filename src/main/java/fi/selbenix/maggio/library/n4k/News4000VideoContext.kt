package fi.selbenix.maggio.library.n4k

import fi.selbenix.maggio.library.news.NewsVideoPlaybackCoordinator

/** The coordinator a list item's videos register with, and the item's row in the list. */
data class News4000VideoContext(val coordinator: NewsVideoPlaybackCoordinator, val row: Int)
