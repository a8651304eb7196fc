package fi.selbenix.booklibraryui.audiobooks

/**
 * The choice made for a listening download; ListeningDownloadChoicePlay plays it from a position.
 */
sealed class ListeningDownloadChoice
