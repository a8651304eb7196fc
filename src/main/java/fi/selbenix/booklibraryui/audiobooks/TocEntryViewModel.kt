/*
 * Turns a TocEntry into the strings and row type that a table-of-contents list shows. fromTocEntry
 * produces only SELECTED or UNSELECTED rows, and isClickable lets just those two types respond, so
 * NOT_PLAYABLE and TOTAL_DURATION rows are display only.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.booklibraryui.R

data class TocEntryViewModel(
    val title: String,
    val duration: String,
    val accessibilityDuration: String,
    val type: Type,
    val tocEntry: TocEntry? = null
) {
    companion object {
        fun fromTocEntry(
            context: Context,
            tocEntry: TocEntry,
            isSelected: Boolean,
            shouldDisambiguateDuplicateTitles: Boolean
        ): TocEntryViewModel {
            val title = if (tocEntry.title.isNullOrBlank()) {
                // A missing or blank title falls back to a numbered track label whose number is
                // one-based from originalTrackIndex, so originalTrackIndex 0 shows as track 1.
                context.resources.getString(R.string.audiobooksTrack, tocEntry.originalTrackIndex + 1)
            } else {
                if (shouldDisambiguateDuplicateTitles) {
                    // When duplicate titles must be told apart, the same one-based track number is
                    // placed alongside the title.
                    context.resources.getString(R.string.audiobooksTrackTitle, tocEntry.originalTrackIndex + 1, tocEntry.title)
                } else tocEntry.title
            }

            val duration = DurationFormatter.formatSeconds(tocEntry.duration)
            val accessibilityDuration = DurationFormatter.accessibilityFormatSeconds(context.resources, tocEntry.duration)
            val type = if (isSelected) Type.SELECTED else Type.UNSELECTED

            return TocEntryViewModel(title, duration, accessibilityDuration, type, tocEntry)
        }
    }

    enum class Type {
        SELECTED,
        NOT_PLAYABLE,
        UNSELECTED,
        TOTAL_DURATION
    }

    val isClickable: Boolean
        get() = this.type == Type.SELECTED || this.type == Type.UNSELECTED
}
