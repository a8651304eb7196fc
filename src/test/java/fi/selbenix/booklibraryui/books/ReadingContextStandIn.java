/*
 * A plain stand-in for the legacy e-book renderer (libmaggio_native, not in the tree and not rebuilt): a Robolectric
 * shadow of ReadingContext's native methods. It reads no book format: the title is the "title" of the book's
 * book.book JSON, and each line of its book.text is a paragraph laid out as a page of its own, drawn plainly into the
 * page's bitmap (DRAWN keeps the text of each page drawn). It gives no table of contents. Tests name it in
 * @Config(shadows = ...).
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "fi.selbenix.booklibraryui.books.ReadingContext")
public class ReadingContextStandIn {
    private static final class Book {
        final String title;
        final List<String> paragraphs;

        Book(String title, List<String> paragraphs) {
            this.title = title;
            this.paragraphs = paragraphs;
        }
    }

    private static final Map<Long, Book> BOOKS = new ConcurrentHashMap<>();
    private static final AtomicLong ADDRESSES = new AtomicLong();

    /** The text of each page drawn, by its page number. */
    public static final Map<Integer, String> DRAWN = new ConcurrentHashMap<>();

    @Implementation
    protected static long initializeNativeBookReadingContext(FileDataProviderBasedAssetProvider assets, byte[] book, byte[] text,
                                                             byte[] bitmaps, float textSize) throws JSONException {
        long address = ADDRESSES.incrementAndGet();
        List<String> paragraphs = Arrays.stream(new String(text, StandardCharsets.UTF_8).split("\n"))
                .filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
        BOOKS.put(address, new Book(new JSONObject(new String(book, StandardCharsets.UTF_8)).optString("title", null), paragraphs));
        return address;
    }

    @Implementation
    protected static BookInfo getBookInfo(long address) {
        Book book = BOOKS.get(address);
        return book == null ? null : new BookInfo(book.title);
    }

    @Implementation
    protected static String getTocEntriesJson(long address) {
        return "[]";
    }

    @Implementation
    protected static int layoutPages(long address, int width, int height, double lineHeight, float typography) {
        Book book = BOOKS.get(address);
        return book == null ? 0 : book.paragraphs.size();
    }

    @Implementation
    protected static PositionMarker[] getPositionMarkersForStartOfAllPages(long address) {
        PositionMarker[] markers = new PositionMarker[layoutPages(address, 0, 0, 0, 0)];
        for (int page = 0; page < markers.length; page++) {
            markers[page] = getPositionMarkerForPositionIndex(address, page);
        }
        return markers;
    }

    @Implementation
    protected static PositionMarker getPositionMarkerForPositionIndex(long address, int index) {
        return new PositionMarker(0, index, -1);
    }

    @Implementation
    protected static int getPositionIndexForPositionMarker(long address, PositionMarker marker) {
        return (int) marker.getParagraphIndex();
    }

    @Implementation
    protected static boolean renderPageIntoBitmap(long address, Bitmap bitmap, int page, int width, int height, long offset, long speed) {
        Book book = BOOKS.get(address);
        if (book == null || page < 0 || page >= book.paragraphs.size()) {
            return false;
        }
        String text = book.paragraphs.get(page);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(width / 16f);
        new Canvas(bitmap).drawText(text, width / 20f, height / 10f, paint);
        DRAWN.put(page, text);
        return true;
    }

    @Implementation
    protected static void disposeBook(long address) {
        BOOKS.remove(address);
    }
}
