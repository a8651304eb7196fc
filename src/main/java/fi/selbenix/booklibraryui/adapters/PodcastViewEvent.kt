/*
 * Models the podcast view's user events: a play button press, an item click carrying episode,
 * series and action, or a chosen settings item.
 */
package fi.selbenix.booklibraryui.adapters

import fi.selbenix.booklibraryui.model.TrackAction
import fi.selbenix.common.Guid

internal sealed interface PodcastViewEvent {
    data object PlayButtonClicked: PodcastViewEvent
    data class ItemClicked(val episodeGuid: Guid, val seriesGuid: Guid, val action: TrackAction): PodcastViewEvent
    data class PodcastSettingsMenuItemSelected(val item: PodcastSettingsMenuItem): PodcastViewEvent
}
