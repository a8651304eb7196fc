/*
 * Groups the tiles of one rendered page with the page's full width and height. It gathers each
 * tile's rect into a list once, at construction. sizeOf adds up the tiles' bitmap byte counts.
 */
package fi.selbenix.editions.reader.rendering;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class TiledBitmap {
    private final List<Tile> tiles;
    private final int width;
    private final int height;
    private final List<Rect> rects;

    public TiledBitmap(@NonNull List<Tile> tiles, int width, int height) {
        // The list is kept as passed, not copied, and getTiles returns that same list.
        this.tiles = tiles;
        this.width = width;
        this.height = height;

        rects = new ArrayList<>(tiles.size());
        for (Tile tile : tiles) {
            rects.add(tile.getRect());
        }
    }

    public int getHeight() {
        return height;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public List<Tile> getTiles() {
        return tiles;
    }

    public int getWidth() {
        return width;
    }

    public int sizeOf() {
        int size = 0;
        for (Tile tile : tiles) {
            size += tile.getBitmap().getByteCount();
        }
        // Never returns 0: with no tiles, or only zero-byte bitmaps, the size is reported as 1.
        return size != 0 ? size : 1;
    }
}
