/*
 * Turns page files into bitmaps: whole pages, thumbnails, and rectangular tiles of a page. Whole
 * pages and tiles read the same three streams from the page file paths and need all of them; if
 * any is missing, the ones that opened are closed and null is returned. Tile rendering first
 * prepares a renderer context keyed by page id, then renders each requested rectangle against it,
 * and disposeTilesContext releases the context for that id.
 */
package fi.selbenix.editions.reader.editions.rendering;

import android.graphics.Bitmap;
import android.graphics.Rect;

import fi.selbenix.common.IntSize;
import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.editions.EditionPageFilePaths;
import fi.selbenix.editions.reader.rendering.MDFPageRenderer;
import fi.selbenix.editions.reader.rendering.Tile;
import fi.selbenix.editions.reader.util.ExtendedFormatsBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public final class EditionsReaderImageRenderer {
    public static final int $stable = 0;

    public void disposeTilesContext(String pageId) {
        MDFPageRenderer.disposePageContextForTileRendering(pageId);
    }

    public Bitmap renderImage(EditionPageFilePaths file, IntSize size, float scale) {
        var pageStream = file.mdfStream();
        var bitmapStoreStream = file.bitmapStoreStream();
        var textStoreStream = file.textStoreStream();
        // Streams that did open are closed here so a partial set is not left open; closeQuietly
        // skips the null ones.
        if (pageStream == null || bitmapStoreStream == null || textStoreStream == null) {
            closeQuietly(pageStream);
            closeQuietly(bitmapStoreStream);
            closeQuietly(textStoreStream);
            return null;
        }

        // The last argument is true from scale 2.0 upward: 1.5 gives false and 2.0 gives true.
        return MDFPageRenderer.renderPage(
            pageStream,
            bitmapStoreStream,
            textStoreStream,
            file.getFileSource().getIssueContentsDir().getAbsolutePath(),
            size.width, size.height,
            scale >= 2.0f);
    }

    public Bitmap renderThumbnail(EditionPageFilePaths file) {
        var thumbStream = file.thumbnailStream();
        if (thumbStream == null) {
            return null;
        }

        // Passes the thumbnail path and stream to the decoder, with 512 for both size arguments.
        return ExtendedFormatsBitmapUtils.avifDecodeSampledBitmapFromStream(
                file.getThumbnailPath(),
                thumbStream,
                512,
                512
        );
    }

    public List<Tile> renderTiles(String pageId, EditionPageFilePaths file, IntSize size, float scale, List<Rect> requestedTileRects) {
        var pageStream = file.mdfStream();
        var bitmapStoreStream = file.bitmapStoreStream();
        var textStoreStream = file.textStoreStream();
        if (pageStream == null || bitmapStoreStream == null || textStoreStream == null) {
            closeQuietly(pageStream);
            closeQuietly(bitmapStoreStream);
            closeQuietly(textStoreStream);
            return null;
        }
        // With no rectangles there is nothing to render, so the streams are closed and an empty
        // list is returned, which callers can tell apart from the null failure result.
        if (requestedTileRects.isEmpty()) {
            closeQuietly(pageStream);
            closeQuietly(bitmapStoreStream);
            closeQuietly(textStoreStream);
            return List.of();
        }
        // renderTile below looks the context up by the same pageId; the bitmap config is passed as
        // the ordinal of RGB_565, and the flag follows the same scale rule as renderImage.
        if (!MDFPageRenderer.preparePageContextForTileRendering(
                pageId,
                pageStream,
                bitmapStoreStream,
                textStoreStream,
                file.getFileSource().getIssueContentsDir().getAbsolutePath(),
                Bitmap.Config.RGB_565.ordinal(),
                scale >= 2.0f)) {
            Log.error("Failed to prepare tile rendering context for page id " + pageId);
            return null;
        }
        var tiles = new ArrayList<Tile>();
        // Each rectangle is handled on its own: any failure is logged and that rectangle is
        // skipped, so the result can hold fewer tiles than were requested but is never null past
        // this point.
        for (int i = 0, n = requestedTileRects.size(); i < n; i++) {
            Rect rect;
            try {
                rect = requestedTileRects.get(i);
            } catch (Exception exception) {
                Log.error("Failed to read tile rect at index=" + i + " for page id " + pageId, exception);
                continue;
            }
            int w;
            try {
                w = rect.width();
            } catch (Exception exception) {
                Log.error("Invalid tile rect width at index=" + i + " for page id " + pageId, exception);
                continue;
            }
            int h;
            try {
                h = rect.height();
            } catch (Exception exception) {
                Log.error("Invalid tile rect height at index=" + i + " for page id " + pageId, exception);
                continue;
            }
            // Rect width is right minus left and height is bottom minus top, so an empty or
            // inverted rect gives zero or less and is skipped; for example, left 100 and right 100
            // gives width 0.
            if (w <= 0 || h <= 0) {
                Log.warn("Skipping invalid tile size " + w + "x" + h + " for page id " + pageId + " at index=" + i);
                continue;
            }
            Bitmap bitmap;
            try {
                // Each tile is drawn at its own origin and size within a page of the full given
                // size.
                bitmap = MDFPageRenderer.renderTile(
                    pageId,
                    rect.left, rect.top,
                    w, h,
                    size.width, size.height);
            } catch (Throwable throwable) {
                // Catching Throwable keeps one failing tile, even one that throws an Error, from
                // stopping the rest.
                Log.error("Failed to render tile for page id " + pageId + " and rect=" + rect, throwable);
                bitmap = null;
            }

            if (bitmap == null) {
                Log.error("Tile renderer returned null for page id " + pageId + " and rect=" + rect);
                continue;
            }

            // The tile keeps its rect so callers can place it, since skipped rectangles shift list
            // positions.
            tiles.add(new Tile(bitmap, rect));
        }

        return tiles;
    }

    /**
     * Takes Object so that null or non-closeable values are ignored; exceptions from close are
     * swallowed.
     */
    private static void closeQuietly(Object stream) {
        if (stream instanceof AutoCloseable) {
            try {
                ((AutoCloseable) stream).close();
            } catch (Exception ignored) {
            }
        }
    }

}
