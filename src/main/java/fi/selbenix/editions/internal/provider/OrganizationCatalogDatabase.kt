/*
 * Wraps one organization's SQLite catalog file and opens it only for the length of each public
 * call, closing it afterwards. metadata() reads key/value rows from the meta table. applyDiff()
 * first checks that the diff's header names the database's current issues hash as its previous
 * hash, then runs the diff's lines in one transaction. Both paths share the single nullable db
 * field, so open() must run before the private helpers that read it. close() resets the field so
 * the next call reopens the file.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import android.text.TextUtils
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import java.io.File
import java.util.Collections
import org.json.JSONObject

internal class OrganizationCatalogDatabase(val organization: String, val file: File) {
    /**
     * Expects open() to have run and returns null when db is null. Each meta row is read as key in
     * column 0 and value in column 1; unknown keys are ignored, and a repeated key keeps its last
     * value. A result needs both issues_hash and generation.
     */
    private fun metadataWithDatabaseOpen(): MetaData? {
        var cursor: Cursor? = null
        var issuesHash: String? = null
        var generation: String? = null
        var previousIssuesHash: String? = null
        try {
            val db = this.db ?: return null
            cursor = db.rawQuery("SELECT * FROM meta", null) ?: return null
            while (cursor.moveToNext()) {
                when (cursor.getString(0)) {
                    "issues_hash" -> issuesHash = cursor.getString(1)
                    "previous_issues_hash" -> previousIssuesHash = cursor.getString(1)
                    "generation" -> generation = cursor.getString(1)
                }
            }
        } catch (e: Exception) {
            // Values read before the failure are kept, so a complete pair still yields metadata.
            Log.error("Getting metadata from $organization: ${e.localizedMessage}")
        } finally {
            cursor?.run {
                close()
            }
        }
        return if (issuesHash != null && generation != null) {
            Log.info("Metadata for $organization is $issuesHash")
            MetaData(issuesHash, generation, previousIssuesHash)
        } else {
            null
        }
    }

    private fun open() {
        if (db == null) {
            if (!file.exists()) {
                Log.verbose { "Database doesn't exist: $path" }
                // db stays null, so metadata() returns null and a non-empty diff fails validation.
                return
            }

            try {
                // A failed open is swallowed, leaving db null with the same effects as a missing
                // file.
                db = SQLiteDatabase.openDatabase(path, null, 2)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun close() {
        db?.run {
            close()
            db = null
        }
    }

    private var db: SQLiteDatabase? = null

    /**
     * Returns true for an empty diff without validating it. The prefix match is case-sensitive, so
     * a lowercase "insert" goes through rawQuery instead of execSQL.
     */
    fun applyDiff(diffInfo: String): Boolean {
        open()
        if (TextUtils.isEmpty(diffInfo)) {
            close()
            return true
        }

        val statements = diffInfo.split("\n")
        val diffHead = statements.firstOrNull()?.trim()
        if (!validateDiffPreconditions(diffHead)) {
            close()
            return false
        }

        var success = true
        db?.run {
            beginTransaction()
            try {
                for (statement in statements) {
                    val statementTrimmed = statement.trim()
                    if (statementTrimmed.startsWith("INSERT") || statementTrimmed.startsWith("UPDATE") || statementTrimmed.startsWith("DELETE")) {
                        execSQL(statementTrimmed)
                    } else {
                        // Comment lines are skipped here, including the header line.
                        if (!(statementTrimmed.trim().startsWith("--") || statementTrimmed.isBlank())) {
                            rawQuery(statementTrimmed, null).close()
                        }
                    }
                }
                // This is reached only if every line ran; otherwise endTransaction rolls back the
                // whole diff.
                setTransactionSuccessful()
            } catch (e: Exception) {
                success = false

                Log.error("Error applying diff")
                val report = mapOf(
                        "Exception message" to e.message,
                        "Exception class name" to e.javaClass.name
                )
                RichieErrorReporting.sendErrorReport("Exception applying diff to DB", "Catalog DB Diff", report)
            } finally {
                endTransaction()
            }
        }

        close()
        return success
    }

    /**
     * @return the current metadata, or null if it's unavailable
     */
    fun metadata(): MetaData? {
        open()
        val result = metadataWithDatabaseOpen()
        close()

        return result
    }

    val path: String
        get() = file.absolutePath

    private fun validateDiffPreconditions(diffHead: String?): Boolean {
        diffHead?.run {
            // If the prefix is absent the line stays unchanged, and a JSON parse failure is
            // reported as an unparseable head. For example, with a stored issues_hash of "a1", the
            // header {"previous_issues_hash":"a1"} passes and "b2" fails as a mismatch.
            val jsonString = removePrefix("-- richie-sqlite-diff-merged: ")

            try {
                val previousIssuesHash = JSONObject(jsonString).getString("previous_issues_hash")
                val dbMetaData = metadataWithDatabaseOpen()
                if (dbMetaData == null) {
                    RichieErrorReporting.sendErrorReport("Unable to apply diff", "Can't read metadata from catalog DB", Collections.singletonMap("DIFF_INFO", diffHead))
                    return false
                }
                if (dbMetaData.issuesHash != previousIssuesHash) {
                    RichieErrorReporting.sendErrorReport("Unable to apply diff", "Catalog DB hash doesn't match", Collections.singletonMap("DIFF_INFO", diffHead))
                    return false
                }
            } catch (e: Exception) {
                RichieErrorReporting.sendErrorReport("Unable to apply diff", "Catalog diff head can't be parsed", Collections.singletonMap("DIFF_INFO", diffHead))
                return false
            }
        }
        // A null head counts as valid.
        return true
    }

    data class MetaData(
            val issuesHash: String,
            val generation: String,
            val previousIssuesHash: String?
    ) {}
}
