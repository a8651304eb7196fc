/*
 * Joins the per-organization SQLite catalog files into one in-memory SQLite connection by
 * attaching each existing file under its organization name. Edition, count and product queries
 * then run against a UNION of every attached organization's issues table. open() must run before
 * any query: until it sets database, the query methods return empty results or an EmptyPaginator,
 * and the attached list and issues_ext flag it records shape every later query text. Paginators
 * handed out are kept so close() can invalidate them before the connection goes away. Paginator
 * factories assert the main thread, while single lookups, counts and products assert a background
 * thread.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseCorruptException
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.Paginator
import fi.selbenix.editions.internal.provider.CatalogDatabaseKt.checkIssuesExtTableExists
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.sync.Mutex

/**
 * Wrapper around multiple organizations SQLite databases.
 *
 * On [open] the SQL databases located at [databasePath] will be attached to one virtual database
 * located in memory where the correct organization can be selected by value in a column.
 *
 * @property organizations a list of organization names used to match to database
 * '$organization.sqlite3' files located in [databasePath]
 * @property databasePath directory of organization database files
 * @property mutex to protect concurrent access to the [database]
 */
public class CatalogDatabase(
    private val organizations: List<String>,
    private val databasePath: String,
    private val mutex: Mutex,
) {
    /**
     * The in memory database with the organization SQL files attached.
     */
    private var database: SQLiteDatabase? = null
    /**
     * One entry per organization name, built in init; duplicate names collapse to one entry, and
     * open() uses each key as the ATTACH alias that the '$organization'.issues references rely on.
     */
    private val databases: Map<String, OrganizationCatalogDatabase>
    /**
     * Holds every PaginatorImpl returned since the last close(), so close() can invalidate each of
     * them before the connection they were given is closed.
     */
    private val paginators = mutableListOf<PaginatorImpl>()
    /**
     * Formats the bounds for the published_at filters in editions(); SimpleDateFormat is not
     * thread-safe, so each reader and filter created here uses its own copy. The offset is
     * ISO 8601's "+02:00" (or "Z"), as SQLite's date functions read it; XXX reads and writes it on
     * the JVM too, where ZZZZZ reads only "+0200".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT)
    /**
     * Set by open() from the attached organizations only. When true, the column lists and
     * allIssuesInOrgQuery add the issues_ext columns and join, and every EditionDatabaseReader is
     * passed the same flag.
     */
    private var issuesExtTableExists = false
    /**
     * Lists only organizations whose file existed and attached without error, in the order of
     * databases. allIssuesQuery and products() build one SELECT per entry.
     */
    private var attachedOrganizations: List<String> = emptyList()

    init {
        // GMT makes the formatted bounds absolute instants, and XXX then prints Z for the offset.
        // For example, 12:00 at UTC+2 formats as T10:00:00Z. Clones made later inherit this zone.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")

        // Each organization maps to the file databasePath/<organization>.sqlite3; associateWith
        // keeps the order of organizations.
        databases = organizations.associateWith { organization ->
            OrganizationCatalogDatabase(
                organization,
                File(databasePath, "$organization.sqlite3"),
            )
        }
    }

    /**
     * Open the database with organizations attached in the order they were provided.
     * If a database is corrupt, all database files are deleted and an exception is thrown.
     */
    public fun open() {
        // open, close and the paginator factories all run on the main thread, so database,
        // paginators and attachedOrganizations are written only from main-thread methods.
        Assertions.assertMainThread()

        // A second open() does nothing, so picking up newly written files needs close() first.
        if (database != null) {
            return
        }

        RichieErrorReporting.addBreadcrumb("Opening database with org(s): ${organizations.joinToString(", ")} (${Integer.toHexString(hashCode())})")
        // The in-memory main database holds no tables of its own; it is only the connection that
        // each organization file is attached to.
        val memDb = SQLiteDatabase.openOrCreateDatabase(":memory:", null)
        val attached = mutableListOf<String>()
        for ((key, value) in databases) {
            val dbFile = value.file
            // A missing file is skipped rather than created, so that organization contributes no
            // rows and stays out of attachedOrganizations.
            if (!dbFile.exists()) {
                Log.verbose {
                    "Database doesn't exist, can't attach: ${value.path}"
                }
                continue
            }

            try {
                // The organization key becomes the schema alias, which is what the
                // '$organization'.issues and issues_ext references in the query builders resolve
                // against.
                val query = "ATTACH DATABASE '${value.path}' AS '$key';"
                memDb.execSQL(query)
                attached.add(key)
            } catch (exception: SQLiteDatabaseCorruptException) {
                RichieErrorReporting.addBreadcrumb("Database ${value.path} is corrupt")
                Log.warn {
                    "Deleting databases"
                }
                for (database in databases.values) {
                    database.file.delete()
                }
                memDb.close()
                error("Database corrupt and deleted")
            } catch (exception: Exception) {
                RichieErrorReporting.addBreadcrumb("Attaching database ${value.path} failed with exception: ${exception.javaClass.name} '${exception.message}' (${Integer.toHexString(hashCode())})")
            }
        }

        // Runs after the attach loop on the single connection that all attached schemas share.
        memDb.execSQL("PRAGMA foreign_keys = ON");
        attachedOrganizations = attached
        database = memDb

        // Must be set before any query text is built, since the column lists, the joins and each
        // reader depend on it.
        issuesExtTableExists = checkIssuesExtTableExists(memDb, attached)
    }

    /**
     * Close the database and invalidate the paginators handed out, requires reopening afterwards.
     */
    public fun close() {
        Assertions.assertMainThread()

        // Invalidated while the connection is still open. Clearing the list afterwards means a
        // later close() does not invalidate them again.
        for (paginator in paginators) {
            paginator.invalidate()
        }
        paginators.clear()

        RichieErrorReporting.addBreadcrumb("Closing database with org(s): ${organizations.joinToString(", ")} (${Integer.toHexString(hashCode())})")
        // On a connection that was never opened this only leaves the breadcrumb. Setting null
        // makes every query method return an empty result until open() runs again.
        database?.close()
        database = null
    }

    public fun allEditions(offset: Int = 0): Paginator {
        Assertions.assertMainThread()

        // Before open() or after close(), an EmptyPaginator is returned; it is not added to
        // paginators.
        val db = database ?: return EmptyPaginator()
        val query = "${allIssuesQuery()} ORDER BY published_at DESC"
        val paginator =
            PaginatorImpl(
                offset,
                query,
                db,
                mutex,
                EditionDatabaseReader(
                    dateFormatCopy(),
                    issuesExtTableExists,
                )::readEdition,
            )
        paginators.add(paginator)

        return paginator
    }

    public fun editions(
        name: String,
        productTag: ProductTag,
        offset: Int?,
    ): Paginator {
        Assertions.assertMainThread()

        val db = database ?: return EmptyPaginator()
        val columns = columnsForQuery
        // Filters on the outer columns of the unioned subquery, with quotes escaped; a name like
        // it's becomes 'it''s' inside the literal.
        val query =
            """
            SELECT $columns
            FROM (${allIssuesQuery()})
            WHERE name = '${name.escapeSql()}'
              AND org_tag = '${productTag.organization.escapeSql()}'
              AND product_tag = '${productTag.product.escapeSql()}'
            ORDER BY published_at DESC
        """.trimIndent()
        val paginator =
            PaginatorImpl(
                offset ?: 0,
                query,
                db,
                mutex,
                EditionDatabaseReader(
                    dateFormatCopy(),
                    issuesExtTableExists,
                )::readEdition,
            )
        paginators.add(paginator)

        return paginator
    }

    public fun editions(
        productTags: List<ProductTag>?,
        versionMin: Date?,
        versionMax: Date?,
        offset: Int?,
    ): Paginator {
        Assertions.assertMainThread()

        val db = database ?: return EmptyPaginator()

        var query = allIssuesQuery()
        val filters = mutableListOf<String>()
        if (productTags != null) {
            // Each tag becomes one product_tag/org_tag pair, and the pairs are ORed inside outer
            // parentheses so they bind as one term when ANDed with the date filters. For example,
            // two tags give ((pair1) OR (pair2)).
            filters.add(
                "(${
                productTags.map { "(product_tag = '${it.product.escapeSql()}' AND org_tag = '${it.organization.escapeSql()}')" }
                    .joinToString(" OR ")
                })",
            )
        }
        // The bounds form a half-open range: versionMin is inclusive and versionMax exclusive.
        // Both sides go through datetime() so stored values and the formatted bounds compare as
        // SQLite date-times; each bound is formatted with a fresh clone.
        if (versionMin != null) {
            filters.add("datetime(published_at) >= datetime('${dateFormatCopy().format(versionMin)}')")
        }
        if (versionMax != null) {
            filters.add("datetime(published_at) < datetime('${dateFormatCopy().format(versionMax)}')")
        }

        // The unioned query is wrapped only when a filter exists; otherwise it is ordered
        // directly.
        if (filters.isNotEmpty()) {
            query = "SELECT $columnsForQuery FROM ($query)  WHERE ${filters.joinToString(" AND ")}"
        }
        // ORDER BY placed after the UNION sorts the whole compound result, not only its last
        // SELECT.
        query = "$query ORDER BY published_at DESC"

        val paginator =
            PaginatorImpl(
                offset ?: 0,
                query,
                db,
                mutex,
                EditionDatabaseReader(
                    dateFormatCopy(),
                    issuesExtTableExists,
                )::readEdition,
            )
        paginators.add(paginator)
        return paginator
    }

    public fun edition(contentId: UUID): Edition? {
        Assertions.assertNotMainThread()

        val db = database ?: return null

        var cursor: Cursor? = null
        var edition: Edition? = null
        val columns = columnsForQuery
        val query = allIssuesQuery()
        // Lowercased so the literal compared with uuid has one fixed case, whatever the caller's
        // formatting.
        val id = contentId.toString().lowercase()
        try {
            cursor = db.rawQuery("SELECT $columns FROM ($query) WHERE uuid = '$id'", null)
            // Only the first matching row is read. Query and parse errors are logged and give
            // null, the same as no match.
            if (cursor.moveToNext()) {
                try {
                    edition =
                        EditionDatabaseReader(
                            dateFormatCopy(),
                            issuesExtTableExists,
                        ).readEdition(cursor)
                } catch (exception: Exception) {
                    Log.error("Error parsing Edition: ${exception.localizedMessage}")
                }
            }
        } catch (exception: Exception) {
            Log.error("Error getting Edition: ${exception.localizedMessage}")
        }
        // Reached on every path, including when rawQuery threw and cursor is still null.
        cursor?.close()

        return edition
    }

    public fun editionCounts(productTags: List<ProductTag>?): Map<String, Map<String, Int>> {
        Assertions.assertNotMainThread()

        val db = database ?: return emptyMap()

        // A null productTags counts all products. Otherwise the tag pairs are ORed in a WHERE on
        // the unioned subquery, using the IssueColumn names for the tag columns.
        val filterByProductTags =
            if (productTags != null) {
                "WHERE ${
                productTags.map {
                    "(${IssueColumn.PRODUCT_TAG.dbName} = '${it.product.escapeSql()}' AND ${IssueColumn.ORGANIZATION_TAG.dbName} = '${it.organization.escapeSql()}')"
                }.joinToString(" OR ")
                }"
            } else {
                ""
            }

        val pubDateColName = IssueColumn.PUBLISHED_AT.dbName
        val pubMonth = IssueColumn.PUBLISHED_AT.dbName
        val query =
            """
            SELECT 
                strftime('%Y', $pubDateColName) AS year,
                strftime('%m', $pubMonth) AS month,
                COUNT(*) AS count
            FROM (${allIssuesQuery()})
            $filterByProductTags
            GROUP BY year, month
            ORDER BY year, month;
        """.trimIndent()

        // Maps a year string to a month string to a count, as strftime returns them: a four-digit
        // year and a two-digit month.
        val counts = mutableMapOf<String, MutableMap<String, Int>>()

        try {
            db.rawQuery(query, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val year = cursor.getString(0)
                    val month = cursor.getString(1)
                    val count = cursor.getInt(2)
                    // Rows arrive sorted by year then month, and mutableMapOf creates
                    // LinkedHashMaps, so both levels keep that order.
                    counts.getOrPut(year) { mutableMapOf() }[month] = count
                }
            }
        } catch (ex: Throwable) {
            Log.warn(ex)
            return emptyMap()
        }

        return counts
    }

    public fun products(): List<EditionsProduct> {
        Assertions.assertNotMainThread()

        val db = database ?: return emptyList()
        var productsQuery = ""
        // One DISTINCT SELECT per attached organization, joined with UNION, which also removes
        // rows repeated across organizations.
        for (organization in attachedOrganizations) {
            val attachedOrgQuery = productsQuery(organization)
            if (productsQuery.isEmpty()) {
                productsQuery = attachedOrgQuery
                continue
            }
            productsQuery = "$productsQuery UNION $attachedOrgQuery"
        }

        val cursor = db.rawQuery(productsQuery, null)

        // Column indices are looked up once by name, since every UNION member selects the same
        // three columns.
        val productTagIndex = cursor.getColumnIndex("product_tag")
        val productNameIndex = cursor.getColumnIndex("product_name")
        val organizationTagIndex = cursor.getColumnIndex("org_tag")

        val products = mutableListOf<EditionsProduct>()
        while (cursor.moveToNext()) {
            try {
                val productTag = cursor.getString(productTagIndex)
                val productName = cursor.getString(productNameIndex)
                val organizationTag = cursor.getString(organizationTagIndex)
                // The id is the bare tag when product and organization tags are equal, else
                // organization/product. For example, org news with product sports gives
                // news/sports, while product news in org news gives news.
                if (productTag != organizationTag) {
                    products.add(
                        EditionsProduct(
                            "$organizationTag/$productTag",
                            Objects.requireNonNull(productName),
                        ),
                    )
                } else {
                    products.add(
                        EditionsProduct(
                            Objects.requireNonNull(productTag),
                            Objects.requireNonNull(productName),
                        ),
                    )
                }
            } catch (ex: Exception) {
                Log.error("Error parsing product")
            }
        }

        cursor.close()

        return products
    }

    /**
     * Looks up the map built in init, so it returns an entry whether or not its file was attached,
     * and null only for unknown names.
     */
    internal fun getOrganizationDatabase(organization: String): OrganizationCatalogDatabase? {
        Assertions.assertNotMainThread()
        return databases[organization]
    }

    private fun allIssuesQuery(): String {
        // One SELECT per attached organization joined with UNION, so callers wrap or order it as a
        // single rowset.
        val queries =
            attachedOrganizations.map {
                allIssuesInOrgQuery(it)
            }

        return queries.joinToString(" UNION ")
    }

    private fun allIssuesInOrgQuery(organization: String): String {
        val columns = innerQueryColumns
        val base =
            """
            SELECT $columns
            FROM '$organization'.issues            
            """.trimIndent()
        // With issues_ext present, the LEFT JOIN on uuid keeps issues rows that have no ext row,
        // with their ext columns NULL.
        val final =
            if (!issuesExtTableExists) {
                base
            } else {
                base +
                    """
                LEFT JOIN '$organization'.issues_ext ON '$organization'.issues.uuid = '$organization'.issues_ext.uuid
                """.trimIndent()
            }
        return final
    }

    private val innerQueryColumns get() = run {
        // Recomputed on each access. It maps the same orderedCases, and adds ext columns under the
        // same flag, as columnsForQuery, so inner and outer column order match.
        val columns = IssueColumn.orderedCases.map(IssueColumn::innerQueryName).toMutableList()
        if (issuesExtTableExists) columns.addAll(IssueExtColumn.orderedCases.map(IssueExtColumn::innerQueryName))
        columns.joinToString(",")
    }

    private val columnsForQuery get() = run {
        // The names selected from the unioned subquery by the outer SELECTs in edition() and the
        // filtered editions() queries.
        val columns = IssueColumn.orderedCases.map(IssueColumn::dbName).toMutableList()
        if (issuesExtTableExists) columns.addAll(IssueExtColumn.orderedCases.map(IssueExtColumn::dbName))
        columns.joinToString(",")
    }

    private fun productsQuery(organization: String): String {
        return "SELECT DISTINCT product_tag, product_name, org_tag FROM '$organization'.issues"
    }

    /**
     * Escapes single quotes so the value can be placed inside an SQL string literal.
     */
    private fun String?.escapeSql(): String? = this?.replace("'", "''")

    private fun dateFormatCopy(): SimpleDateFormat =
        synchronized(dateFormat) { dateFormat.clone() as SimpleDateFormat }
}
