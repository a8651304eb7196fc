/*
 * Supplies Android typefaces and two text sizes to data-binding code through the Fonts provider
 * interface. The constructor resolves each typeface once, by calling getFontOrNull with one font
 * resource per UI slot, and stores the result in a final field. Each typeface getter then just
 * returns its field. The two miniplayer size getters are the exception: on every call they read a
 * dimension resource through the stored Context. Because the fields are final and set only in the
 * constructor, an instance's typefaces stay fixed for its lifetime, and only a new instance picks
 * up different font resources.
 */
package fi.selbenix.booklibraryui.binding;

import static fi.selbenix.booklibraryui.binding.DefaultDataBindingProvidersKt.getFontOrNull;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import fi.selbenix.booklibraryui.R;

/**
 * Each typeface getter is a plain field read, so repeated calls are cheap and return the same
 * object each time. Null values pass through untouched, so callers must handle a slot that has no
 * resolved font.
 */
public final class DefaultFontProvider implements DataBindingValueProvider.Fonts {
    /**
     * Used after construction only by the two size getters, which look up dimensions at call time
     * instead of caching them. No typeface lookup touches this field once the constructor has
     * finished.
     */
    @NonNull
    private final Context context;

    /**
     * Player-screen slots. Each holds whatever getFontOrNull returned for its resource and may be
     * null, which the getters pass on as is.
     */
    @Nullable private final Typeface playerAuthorFont;
    @Nullable private final Typeface playerTitleFont;
    @Nullable private final Typeface playerSecondaryFont;
    @Nullable private final Typeface playerSheetListItemFont;
    @Nullable private final Typeface playerSheetListItemBigFont;
    @Nullable private final Typeface playerSeekBarFont;
    @Nullable private final Typeface playerTocEntryDurationFont;
    @Nullable private final Typeface playerTocEntryTitleFont;
    @Nullable private final Typeface playerTocProgressHeaderProgress;
    @Nullable private final Typeface playerTocProgressHeaderRemaining;

    /**
     * Library-screen slots, filled the same way as the player group but from resources with the
     * booklibraryui prefix instead of the audiobooks prefix.
     */
    @Nullable private final Typeface actionBarLabelButtonFont;
    @Nullable private final Typeface actionBarTitleFont;
    @Nullable private final Typeface alertMessageFont;
    @Nullable private final Typeface bookActionsMenuItemFont;
    @Nullable private final Typeface bootListItemAuthorFont;
    @Nullable private final Typeface bookListItemCoverOverlayTitleFont;
    @Nullable private final Typeface bookListItemTitleFont;
    @Nullable private final Typeface bottomTabBarItemFont;
    @Nullable private final Typeface categoryListItemFont;
    @Nullable private final Typeface categoryListTitleFont;
    @Nullable private final Typeface compositionItemBookAuthorFont;
    @Nullable private final Typeface compositionItemBookTitleFont;
    @Nullable private final Typeface compositionItemDescriptionFont;
    @Nullable private final Typeface compositionItemTitleFont;
    @Nullable private final Typeface detailAuthorFont;
    @Nullable private final Typeface detailBottomDetailTextFont;
    @Nullable private final Typeface detailBottomDetailTitleFont;
    @Nullable private final Typeface detailButtonFont;
    @Nullable private final Typeface detailDescriptionFont;
    @Nullable private final Typeface detailRateBookTitleFont;
    @Nullable private final Typeface detailReviewFont;
    @Nullable private final Typeface detailReviewCountFont;
    @Nullable private final Typeface detailReviewTitleFont;
    @Nullable private final Typeface detailSecondaryButtonFont;
    @Nullable private final Typeface detailSecondaryButtonContentFont;
    @Nullable private final Typeface detailSongItemArtistFont;
    @Nullable private final Typeface detailSongItemTitleFont;
    @Nullable private final Typeface detailTitleFont;
    @Nullable private final Typeface detailUpcomingTitleFont;
    @Nullable private final Typeface editModeButtonFont;
    @Nullable private final Typeface libraryEmptyLibraryButtonFont;
    @Nullable private final Typeface libraryEmptyLibraryDescriptionFont;
    @Nullable private final Typeface miniplayerRemainingFont;
    @Nullable private final Typeface miniplayerTitleFont;
    @Nullable private final Typeface podcastEpisodeCountFont;
    @Nullable private final Typeface progressUnitFont;
    @Nullable private final Typeface progressValueFont;
    @Nullable private final Typeface searchViewFont;
    @Nullable private final Typeface segmentedControlCheckedFont;
    @Nullable private final Typeface segmentedControlFont;
    @Nullable private final Typeface segmentedControlUncheckedFont;
    @Nullable private final Typeface popupMenuFont;
    @Nullable private final Typeface ratingFont;

    /**
     * Performs one resource lookup per field, so all typeface work happens here. Building a fresh
     * instance repeats every one of these lookups.
     */
    public DefaultFontProvider(@NonNull  Context context) {
        // The null check runs before any lookup. A null Context therefore fails here with
        // NullPointerException, rather than partway through the field assignments inside
        // getFontOrNull.
        this.context = Objects.requireNonNull(context);
                // The argument is the constructor parameter, not the field. After the check above,
                // both refer to the same non-null object.
                playerAuthorFont = getFontOrNull(context, R.font.audiobooks_player_author);
                playerTitleFont = getFontOrNull(context, R.font.audiobooks_player_title);
                // The secondary player slot is filled from the sleep-timer font resource. Changing
                // that resource changes the font returned by getPlayerSecondaryFont.
                playerSecondaryFont = getFontOrNull(context, R.font.audiobooks_player_sleep_timer);
                playerSheetListItemFont = getFontOrNull(context, R.font.audiobooks_sheet_list_item);
                playerSheetListItemBigFont = getFontOrNull(context, R.font.audiobooks_sheet_list_item_big);
                playerSeekBarFont = getFontOrNull(context, R.font.audiobooks_player_seek_bar_position);
                playerTocEntryDurationFont = getFontOrNull(context, R.font.audiobooks_player_toc_entry_duration);
                playerTocEntryTitleFont = getFontOrNull(context, R.font.audiobooks_player_toc_entry_title);
                playerTocProgressHeaderProgress = getFontOrNull(context, R.font.audiobooks_player_toc_progress_header_progress);
                // Progress and remaining time in the table-of-contents header come from separate
                // resources, so each can carry its own font.
                playerTocProgressHeaderRemaining = getFontOrNull(context, R.font.audiobooks_player_toc_progress_header_remaining);

                actionBarLabelButtonFont = getFontOrNull(context, R.font.booklibraryui_action_bar_label_button);
                actionBarTitleFont = getFontOrNull(context, R.font.booklibraryui_action_bar_title);
                alertMessageFont = getFontOrNull(context, R.font.booklibraryui_alert_message);
                bookActionsMenuItemFont = getFontOrNull(context, R.font.booklibraryui_book_actions_menu_item);
                // The book list author font is stored under the field name bootListItemAuthorFont,
                // and getBookListItemAuthorFont reads that field, so the two must change together.
                bootListItemAuthorFont = getFontOrNull(context, R.font.booklibraryui_book_list_item_author);
                bookListItemCoverOverlayTitleFont = getFontOrNull(context, R.font.booklibraryui_book_list_item_cover_overlay_title);
                        bookListItemTitleFont = getFontOrNull(context, R.font.booklibraryui_book_list_item_title);
                bottomTabBarItemFont = getFontOrNull(context, R.font.booklibraryui_bottom_tab_bar_item);
                categoryListItemFont = getFontOrNull(context, R.font.booklibraryui_category_list_item);
                categoryListTitleFont = getFontOrNull(context, R.font.booklibraryui_category_list_title);
                compositionItemBookAuthorFont = getFontOrNull(context, R.font.booklibraryui_composition_item_book_author);
                compositionItemBookTitleFont = getFontOrNull(context, R.font.booklibraryui_composition_item_book_title);
                compositionItemDescriptionFont = getFontOrNull(context, R.font.booklibraryui_composition_item_description);
                compositionItemTitleFont = getFontOrNull(context, R.font.booklibraryui_composition_item_title);
                detailAuthorFont = getFontOrNull(context, R.font.booklibraryui_detail_author);
                detailBottomDetailTextFont = getFontOrNull(context, R.font.booklibraryui_detail_bottom_detail_text);
                detailBottomDetailTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_bottom_detail_title);
                        detailButtonFont = getFontOrNull(context, R.font.booklibraryui_detail_button);
                detailDescriptionFont = getFontOrNull(context, R.font.booklibraryui_detail_description);
                detailRateBookTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_rate_book_title);
               detailReviewFont = getFontOrNull(context, R.font.booklibraryui_detail_review);
                               detailReviewCountFont = getFontOrNull(context, R.font.booklibraryui_detail_review_count);
               detailReviewTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_review_title);
                detailSecondaryButtonFont = getFontOrNull(context, R.font.booklibraryui_detail_secondary_button);
                detailSecondaryButtonContentFont = getFontOrNull(context, R.font.booklibraryui_detail_secondary_button_content);
                detailSongItemArtistFont = getFontOrNull(context, R.font.booklibraryui_detail_song_item_artist);
                detailSongItemTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_song_item_title);
                detailTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_title);
                detailUpcomingTitleFont = getFontOrNull(context, R.font.booklibraryui_detail_upcoming_title);
                editModeButtonFont = getFontOrNull(context, R.font.booklibraryui_edit_mode_button);
                libraryEmptyLibraryButtonFont = getFontOrNull(context, R.font.booklibraryui_library_empty_library_button);
                libraryEmptyLibraryDescriptionFont = getFontOrNull(context, R.font.booklibraryui_library_empty_library_description);
                miniplayerRemainingFont = getFontOrNull(context, R.font.booklibraryui_miniplayer_remaining);
                miniplayerTitleFont = getFontOrNull(context, R.font.booklibraryui_miniplayer_title);
                podcastEpisodeCountFont = getFontOrNull(context, R.font.booklibraryui_podcast_episode_count);
                progressUnitFont = getFontOrNull(context, R.font.booklibraryui_progress_unit);
                progressValueFont = getFontOrNull(context, R.font.booklibraryui_progress_value);
                searchViewFont = getFontOrNull(context, R.font.booklibraryui_search_view);
                // The segmented control has three independent slots, checked, general and
                // unchecked, each resolved from its own resource.
                segmentedControlCheckedFont = getFontOrNull(context, R.font.booklibraryui_segmented_control_checked);
                segmentedControlFont = getFontOrNull(context, R.font.booklibraryui_segmented_control);
                segmentedControlUncheckedFont = getFontOrNull(context, R.font.booklibraryui_segmented_control_unchecked);
                        popupMenuFont = getFontOrNull(context, R.font.booklibraryui_popup_menu);
                        // The rating slot is resolved from the book_list_item_rating resource, so
                        // getRatingFont follows that list-item resource.
                        ratingFont = getFontOrNull(context, R.font.booklibraryui_book_list_item_rating);
    }

    /**
     * Like every typeface getter below, this returns the value cached by the constructor without
     * touching the Context. No getter substitutes a default when its field is null.
     */
    @Nullable
    @Override
    public Typeface getPlayerAuthorFont() {
        return playerAuthorFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerTitleFont() {
        return playerTitleFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerSecondaryFont() {
        return playerSecondaryFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerSheetListItemFont() {
        return playerSheetListItemFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerSheetListItemBigFont() {
        return playerSheetListItemBigFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerSeekBarFont() {
        return playerSeekBarFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerTocEntryDurationFont() {
        return playerTocEntryDurationFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerTocEntryTitleFont() {
        return playerTocEntryTitleFont;
    }

    @Nullable
    @Override
    public Typeface getPlayerTocProgressHeaderProgress() {
        return playerTocProgressHeaderProgress;
    }

    @Nullable
    @Override
    public Typeface getPlayerTocProgressHeaderRemaining() {
        return playerTocProgressHeaderRemaining;
    }

    @Nullable
    @Override
    public Typeface getActionBarLabelButtonFont() {
        return actionBarLabelButtonFont;
    }

    @Nullable
    @Override
    public Typeface getActionBarTitleFont() {
        return actionBarTitleFont;
    }

    @Nullable
    @Override
    public Typeface getAlertMessageFont() {
        return alertMessageFont;
    }

    @Nullable
    @Override
    public Typeface getBookActionsMenuItemFont() {
        return bookActionsMenuItemFont;
    }

    /**
     * Returns bootListItemAuthorFont, which the constructor filled from the book_list_item_author
     * resource.
     */
    @Nullable
    @Override
    public Typeface getBookListItemAuthorFont() {
        return bootListItemAuthorFont;
    }

    @Nullable
    @Override
    public Typeface getBookListItemCoverOverlayTitleFont() {
        return bookListItemCoverOverlayTitleFont;
    }

    @Nullable
    @Override
    public Typeface getBookListItemTitleFont() {
        return bookListItemTitleFont;
    }

    @Nullable
    @Override
    public Typeface getBottomTabBarItemFont() {
        return bottomTabBarItemFont;
    }

    @Nullable
    @Override
    public Typeface getCategoryListItemFont() {
        return categoryListItemFont;
    }

    @Nullable
    @Override
    public Typeface getCategoryListTitleFont() {
        return categoryListTitleFont;
    }

    @Nullable
    @Override
    public Typeface getCompositionItemBookAuthorFont() {
        return compositionItemBookAuthorFont;
    }

    @Nullable
    @Override
    public Typeface getCompositionItemBookTitleFont() {
        return compositionItemBookTitleFont;
    }

    @Nullable
    @Override
    public Typeface getCompositionItemDescriptionFont() {
        return compositionItemDescriptionFont;
    }

    @Nullable
    @Override
    public Typeface getCompositionItemTitleFont() {
        return compositionItemTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailAuthorFont() {
        return detailAuthorFont;
    }

    @Nullable
    @Override
    public Typeface getDetailBottomDetailTextFont() {
        return detailBottomDetailTextFont;
    }

    @Nullable
    @Override
    public Typeface getDetailBottomDetailTitleFont() {
        return detailBottomDetailTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailButtonFont() {
        return detailButtonFont;
    }

    @Nullable
    @Override
    public Typeface getDetailDescriptionFont() {
        return detailDescriptionFont;
    }

    @Nullable
    @Override
    public Typeface getDetailRateBookTitleFont() {
        return detailRateBookTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailReviewCountFont() {
        return detailReviewCountFont;
    }

    @Nullable
    @Override
    public Typeface getDetailReviewFont() {
        return detailReviewFont;
    }

    @Nullable
    @Override
    public Typeface getDetailReviewTitleFont() {
        return detailReviewTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailSecondaryButtonContentFont() {
        return detailSecondaryButtonContentFont;
    }

    @Nullable
    @Override
    public Typeface getDetailSecondaryButtonFont() {
        return detailSecondaryButtonFont;
    }

    @Nullable
    @Override
    public Typeface getDetailSongItemArtistFont() {
        return detailSongItemArtistFont;
    }

    @Nullable
    @Override
    public Typeface getDetailSongItemTitleFont() {
        return detailSongItemTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailTitleFont() {
        return detailTitleFont;
    }

    @Nullable
    @Override
    public Typeface getDetailUpcomingTitleFont() {
        return detailUpcomingTitleFont;
    }

    @Nullable
    @Override
    public Typeface getEditModeButtonFont() {
        return editModeButtonFont;
    }

    @Nullable
    @Override
    public Typeface getLibraryEmptyLibraryButtonFont() {
        return libraryEmptyLibraryButtonFont;
    }

    @Nullable
    @Override
    public Typeface getLibraryEmptyLibraryDescriptionFont() {
        return libraryEmptyLibraryDescriptionFont;
    }

    /**
     * The miniplayer is the only area that exposes sizes alongside fonts. Its typeface is resolved
     * once at construction, while its size is read again on each request.
     */
    @Nullable
    @Override
    public Typeface getMiniplayerRemainingFont() {
        return miniplayerRemainingFont;
    }

    /**
     * Unlike the typeface getters, this size is read from resources on every call, so it reflects
     * the Context's resources at the time of the call.
     */
    @Nullable
    @Override
    public Integer getMiniplayerRemainingFontSize() {
        // getDimensionPixelSize converts the dimension to whole pixels, rounding the result; for
        // example, 12sp at a scaled density of 2.0 gives 24 pixels. The int is autoboxed, so
        // despite the Nullable annotation this getter never returns null.
        return context.getResources().getDimensionPixelSize(R.dimen.booklibraryui_miniplayer_remaining_text_size);
    }

    @Nullable
    @Override
    public Typeface getMiniplayerTitleFont() {
        return miniplayerTitleFont;
    }

    @Nullable
    @Override
    public Integer getMiniplayerTitleFontSize() {
        // Same per-call lookup as the remaining-time size, but it reads the title size resource
        // and is converted to pixels the same way.
        return context.getResources().getDimensionPixelSize(R.dimen.booklibraryui_miniplayer_title_text_size);
    }

    @Nullable
    @Override
    public Typeface getPodcastEpisodeCountFont() {
        return podcastEpisodeCountFont;
    }

    @Nullable
    @Override
    public Typeface getProgressUnitFont() {
        return progressUnitFont;
    }

    @Nullable
    @Override
    public Typeface getProgressValueFont() {
        return progressValueFont;
    }

    @Nullable
    @Override
    public Typeface getSearchViewFont() {
        return searchViewFont;
    }

    @Nullable
    @Override
    public Typeface getSegmentedControlCheckedFont() {
        return segmentedControlCheckedFont;
    }

    @Nullable
    @Override
    public Typeface getSegmentedControlFont() {
        // Returned independently of the checked and unchecked fonts. Nothing here falls back from
        // one segmented-control slot to another when one is null.
        return segmentedControlFont;
    }

    @Nullable
    @Override
    public Typeface getSegmentedControlUncheckedFont() {
        return segmentedControlUncheckedFont;
    }

    @Nullable
    @Override
    public Typeface getPopupMenuFont() {
        return popupMenuFont;
    }

    /**
     * Last of the typeface getters. Like the rest, it returns null whenever the constructor stored
     * null for this slot.
     */
    @Nullable
    @Override
    public Typeface getRatingFont() {
        return ratingFont;
    }
}
