/*
 * Builds book-library UI settings from app data: a filter list read from a string-array resource,
 * and a BookLibraryUiConfiguration assembled from the optional books section of AppConfig. Every
 * nested config object may be absent, and each missing level turns the values beneath it into null
 * rather than failing, so the UI library receives nulls for anything not configured.
 */
package fi.selbenix.maggio.library.books;

import android.content.Context;

import fi.selbenix.booklibraryui.BookLibraryUiConfiguration;
import fi.selbenix.booklibraryui.controllers.Filter;
import fi.selbenix.common.IntSize;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.standalone.R;

import java.util.ArrayList;
import java.util.List;

public final class BooksUtilsKt {

    /**
     * Returns null, not an empty list, when no resource entry maps to a known filter, so callers
     * must null-check; the filters that are kept stay in resource order.
     */
    public static final List<Filter> booksLibraryFilters(final Context context) {
        final List<Filter> filters = new ArrayList<>();
        String[] configs = context.getResources().getStringArray(R.array.m_config_books_library_filters);

        for (String filterString : configs) {
            // Keys that fromConfigKey does not recognize give null and are skipped silently, so
            // one mistyped entry drops only that filter.
            Filter resultFilter = Filter.Companion.fromConfigKey(filterString);
            if (resultFilter != null) {
                filters.add(resultFilter);
            }
        }
        return filters.isEmpty() ? null : filters;
    }

    
    /**
     * Each text size is read only when both the detail view and its own sub-section exist; for
     * example, a detail view with a title but no description yields titleSize set and
     * descriptionSize null.
     */
    public static final BookLibraryUiConfiguration getBooksUiConfiguration(final AppConfig config) {
        final BooksConfig booksConfig = config.booksConfig;
        final BooksConfig.DetailView detailViewConfig = booksConfig != null ? booksConfig.getDetailView() : null;
        final Boolean showBlurredBackground = detailViewConfig != null ? detailViewConfig.getShowBlurredBackground() : null;

        final Integer descriptionSize;
        if (detailViewConfig != null && detailViewConfig.getDescription() != null) {
            descriptionSize = detailViewConfig.getDescription().getSize();
        } else {
            descriptionSize = null;
        }
        final Integer secondaryTitleSize;
        if (detailViewConfig != null && detailViewConfig.getSecondaryTitle() != null) {
            secondaryTitleSize = detailViewConfig.getSecondaryTitle().getSize();
        } else {
            secondaryTitleSize = null;
        }
        final Integer titleSize;
        if (detailViewConfig != null && detailViewConfig.getTitle() != null) {
            titleSize = detailViewConfig.getTitle().getSize();
        } else {
            titleSize = null;
        }
        final Integer metadataTitleSize;
        if (detailViewConfig != null && detailViewConfig.getMetadataTitle() != null) {
            metadataTitleSize = detailViewConfig.getMetadataTitle().getSize();
        } else {
            metadataTitleSize = null;
        }
        final Integer metadataValueSize;
        if (detailViewConfig != null && detailViewConfig.getMetadataValue() != null) {
            metadataValueSize = detailViewConfig.getMetadataValue().getSize();
        } else {
            metadataValueSize = null;
        }
        // Argument order must match the DetailView constructor: description, secondary title,
        // title, metadata title, metadata value.
        final BookLibraryUiConfiguration.DetailView detailView = new BookLibraryUiConfiguration.DetailView(
                descriptionSize, secondaryTitleSize, titleSize, metadataTitleSize, metadataValueSize);

        // Episode sizes come from podcasts.series; if either the books config or its podcasts
        // section is missing, both episode sizes end up null.
        final BooksConfig.Podcasts.Series seriesConfig;
        if (booksConfig != null && booksConfig.getPodcasts() != null) {
            seriesConfig = booksConfig.getPodcasts().getSeries();
        } else {
            seriesConfig = null;
        }
        final Integer episodeTitleSize;
        if (seriesConfig != null && seriesConfig.getEpisodeTitle() != null) {
            episodeTitleSize = seriesConfig.getEpisodeTitle().getSize();
        } else {
            episodeTitleSize = null;
        }
        final Integer episodeDescriptionSize;
        if (seriesConfig != null && seriesConfig.getEpisodeDescription() != null) {
            episodeDescriptionSize = seriesConfig.getEpisodeDescription().getSize();
        } else {
            episodeDescriptionSize = null;
        }
        final BookLibraryUiConfiguration.PodcastSeriesView podcastSeriesView =
                new BookLibraryUiConfiguration.PodcastSeriesView(episodeTitleSize, episodeDescriptionSize);

        // Width and height may be any Number; intValue truncates, so 150.9 becomes 150 and 0.4
        // becomes 0, which the positive check below then rejects.
        final Number coverWidth = detailViewConfig != null ? detailViewConfig.getDefaultCoverWidth() : null;
        final Number coverHeight = detailViewConfig != null ? detailViewConfig.getDefaultCoverHeight() : null;
        final IntSize coverSize;
        // Only a complete, positive default cover size is used
        if (coverWidth != null && coverHeight != null
                && coverWidth.intValue() > 0 && coverHeight.intValue() > 0) {
            coverSize = new IntSize(coverWidth.intValue(), coverHeight.intValue());
        } else {
            coverSize = null;
        }

        // The corner radius ratio is passed through as is, with no range check.
        final Integer coverCornerRadiusRatio = booksConfig != null ? booksConfig.getCoverCornerRadiusRatio() : null;

        // No top-level title or filters here: the first two arguments stay null
        return new BookLibraryUiConfiguration(null, null, showBlurredBackground, coverSize, detailView,
                podcastSeriesView, coverCornerRadiusRatio);
    }
}
