package fi.selbenix.booklibraryui.audiobooks

/**
 * What opening an audiobook leads to: the player at a position, or a prompt to choose between
 * positions (ListeningBehaviorShowPlayer, ListeningBehaviorPromptForPositionChoice).
 */
sealed class ListeningBehavior
