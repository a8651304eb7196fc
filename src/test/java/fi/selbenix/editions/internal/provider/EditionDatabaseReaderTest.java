/*
 * Builds an in-memory catalog with two issue rows, and an issues_ext row for the first of them. It
 * selects the columns IssueColumn lists, plus FEATURED_UNTIL when asked, and reads every row
 * through EditionDatabaseReader. The rows are ordered newest first, and both tests check the
 * resulting Edition fields: one with the extension column, one without it.
 */
package fi.selbenix.editions.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fi.selbenix.editions.Edition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Catalog rows, selected in IssueColumn order with the issues_ext columns after them, read into editions (with the
 * catalog's date format).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditionDatabaseReaderTest {
    /**
     * SQL string literal holding the cover JSON; its width, height and url become the edition's
     * cover size and cover URL.
     */
    private static final String COVER = "'{\"width\": 600, \"height\": 900, \"url\": \"https://covers.test/a.jpg\"}'";

    /**
     * The LEFT JOIN keeps issues that have no issues_ext row, and their featured_until comes back
     * as NULL. The reader is told by withExt whether the cursor carries that extra column after
     * the IssueColumn ones.
     */
    private List<Edition> readAll(boolean withExt) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE issues (uuid TEXT, published_at TEXT, name TEXT, description TEXT, product_name TEXT, org_tag TEXT,"
                + " product_tag TEXT, is_available_free, master_cover TEXT, metadata_version INTEGER, package_version INTEGER)");
        db.execSQL("CREATE TABLE issues_ext (uuid TEXT, featured_until TEXT)");
        // The first row has an upper-case uuid, a text free flag and versions 3 and 4; its
        // issues_ext row uses the same upper-case uuid, so the join's text comparison matches.
        db.execSQL("INSERT INTO issues VALUES ('6F1B2C3D-0000-4000-8000-000000000001', '2024-03-05T06:00:00+02:00', 'Mon 5.3.', NULL,"
                + " 'News', 'news', 'news', 'TRUE', " + COVER + ", 3, 4)");
        // The second row has product_tag "daily" under org "news", a numeric free flag of 0, and
        // no issues_ext row.
        db.execSQL("INSERT INTO issues VALUES ('6f1b2c3d-0000-4000-8000-000000000002', '2024-03-04T06:00:00+02:00', 'Sun 4.3.', 'Sunday',"
                + " 'Daily', 'news', 'daily', 0, " + COVER + ", 1, 1)");
        db.execSQL("INSERT INTO issues_ext VALUES ('6F1B2C3D-0000-4000-8000-000000000001', '2024-03-06T00:00:00+00:00')");
        StringBuilder columns = new StringBuilder();
        for (IssueColumn column : IssueColumn.values()) {
            // A comma goes only between names, so the list never starts with one.
            columns.append(columns.length() == 0 ? "" : ",").append(column.getInnerQueryName());
        }
        if (withExt) {
            columns.append(",").append(IssueExtColumn.FEATURED_UNTIL.getInnerQueryName());
        }
        // XXX parses offsets written as +02:00 or +00:00, which the catalog's dates use.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        EditionDatabaseReader reader = new EditionDatabaseReader(dateFormat, withExt);
        List<Edition> editions = new ArrayList<>();
        // Sorting by published_at descending puts 2024-03-05 before 2024-03-04, so index 0 is the
        // first inserted row.
        try (Cursor cursor = db.rawQuery("SELECT " + columns + " FROM issues LEFT JOIN issues_ext ON issues.uuid = issues_ext.uuid"
                + " ORDER BY published_at DESC", null)) {
            while (cursor.moveToNext()) {
                editions.add(reader.readEdition(cursor));
            }
        }
        db.close();
        return editions;
    }

    @Test
    public void rowsBecomeEditionsWithJoinedProductTagsFreeFlagCoverAndFeaturedDate() throws Exception {
        List<Edition> editions = readAll(true);
        Edition same = editions.get(0);
        Edition other = editions.get(1);

        // UUID.fromString reads hex digits in either case, so the stored upper-case id equals this
        // lower-case one.
        assertEquals(UUID.fromString("6f1b2c3d-0000-4000-8000-000000000001"), same.getId());
        // A product tag equal to its organization stays bare; another is joined as org/product.
        assertEquals("news", same.getProductTag());
        assertEquals("news/daily", other.getProductTag());
        // The free flag is read from text as well as from a number.
        assertTrue(same.isAvailableFree());
        assertFalse(other.isAvailableFree());
        assertEquals(600, same.getCoverSize().width);
        assertEquals(900, same.getCoverSize().height);
        assertEquals("https://covers.test/a.jpg", same.getCoverUrl());
        assertEquals(3, same.getMetadataVersion());
        assertEquals(4, same.getPackageVersion());
        // 2024-03-05T06:00:00+02:00 is 04:00 UTC: midnight of that day is 1709596800 s, plus 14400
        // s, times 1000.
        assertEquals(1709611200000L, same.getDate().getTime());
        // 2024-03-06T00:00:00Z is one day, 86400 s, after 2024-03-05T00:00Z, giving 1709683200000
        // ms.
        assertEquals(1709683200000L, same.getFeaturedUntil().getTime());
        // The second row has no issues_ext row, so the join gives NULL and the edition has no
        // featured date.
        assertNull(other.getFeaturedUntil());
        assertEquals("Sunday", other.getDescription());
    }

    @Test
    public void withoutTheExtensionTableNoEditionIsFeatured() {
        // The first row does have an issues_ext row, yet with withExt false neither its column nor
        // its date is read.
        for (Edition edition : readAll(false)) {
            assertNull(edition.getFeaturedUntil());
        }
    }
}
