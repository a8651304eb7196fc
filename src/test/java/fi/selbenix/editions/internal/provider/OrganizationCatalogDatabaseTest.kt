/*
 * Checks how OrganizationCatalogDatabase applies text diffs to an organization's SQLite catalog.
 * Each test builds a fresh file with a meta table (issues_hash "h1") and one issue. It then
 * applies diffs whose first line names the hash they expect, and reads titles and metadata back. A
 * matching diff runs all its statements and can move the hash; a wrong hash, a bad header or a
 * failing statement leaves the file as it was.
 */
package fi.selbenix.editions.internal.provider

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OrganizationCatalogDatabaseTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The database is closed by use before the path is handed over, so the catalog opens a file
     * already holding its meta and issues tables.
     */
    private fun catalog(): OrganizationCatalogDatabase {
        val file = File(folder.root, "org.sqlite")
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)")
            db.execSQL("CREATE TABLE issues (uuid TEXT PRIMARY KEY, title TEXT)")
            db.execSQL("INSERT INTO meta VALUES ('issues_hash', 'h1'), ('generation', '1')")
            db.execSQL("INSERT INTO issues VALUES ('a', 'First')")
        }
        return OrganizationCatalogDatabase("org", file)
    }

    /**
     * Opens its own read-only connection and collects titles sorted by uuid; generateSequence ends
     * at the first null, which comes once the cursor runs out.
     */
    private fun titles(db: OrganizationCatalogDatabase): List<String> =
        SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { sql ->
            sql.rawQuery("SELECT title FROM issues ORDER BY uuid", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }

    /**
     * A diff is a header comment carrying previous_issues_hash as JSON, followed by one statement
     * per line.
     */
    private fun diff(previousHash: String, vararg statements: String) =
        (listOf("-- richie-sqlite-diff-merged: {\"previous_issues_hash\": \"$previousHash\"}") + statements)
            .joinToString("\n")

    @Test
    fun diffOnMatchingHashIsAppliedAndMovesTheMetadata() {
        val db = catalog()
        // The header's h1 matches the stored hash, so every statement runs; the comment line among
        // them does not fail the diff, and the last statement moves the hash on.
        assertTrue(db.applyDiff(diff("h1",
            "INSERT INTO issues VALUES ('b', 'Second')",
            "UPDATE issues SET title = 'Renamed' WHERE uuid = 'a'",
            "-- a comment",
            "UPDATE meta SET value = 'h2' WHERE key = 'issues_hash'")))
        // Sorted by uuid, 'a' now reads Renamed and the inserted 'b' reads Second.
        assertEquals(listOf("Renamed", "Second"), titles(db))
        assertEquals("h2", db.metadata()?.issuesHash)
    }

    @Test
    fun diffIsRejectedOnOtherHashUnparsableHeadOrFailingStatement() {
        val db = catalog()
        // The header names "other" while the file holds h1, so the diff is refused.
        assertFalse(db.applyDiff(diff("other", "INSERT INTO issues VALUES ('b', 'Second')")))
        // Without the header on the first line there is no hash to compare, so nothing is applied.
        assertFalse(db.applyDiff("not a header\nINSERT INTO issues VALUES ('b', 'Second')"))
        // A failing statement rolls back the earlier ones of the same diff.
        assertFalse(db.applyDiff(diff("h1",
            "INSERT INTO issues VALUES ('b', 'Second')",
            "INSERT INTO missing_table VALUES (1)")))
        // After all three refusals the file still holds only the original issue and hash.
        assertEquals(listOf("First"), titles(db))
        assertEquals("h1", db.metadata()?.issuesHash)
    }
}
