/*
 * Keeps one user's streak data in a SQLite file inside the given directory: local read and share
 * actions, pending ids awaiting resolution, and completed days. The constructor runs open(), which
 * migrates the schema, wipes the file if the meta table names a different owner, then records the
 * current user. Every method then works through that single database handle. Changes that touch
 * several rows go through transaction() so they land together or not at all. Kinds are stored as
 * StreakActionKind.value integers and instants as epoch milliseconds.
 */
package fi.selbenix.maggio.library.streak

import android.database.Cursor

import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase

import java.io.File
import java.time.Instant
import java.time.LocalDate

class SqliteStreakStore @Throws(StreakStoreVersionException::class) constructor(
  private val directory: File,
  userId: String,
) : StreakStore {
  companion object {
    const val FILE_NAME: String = "streak.db"

    private const val SCHEMA_VERSION: Int = 1

    private fun open(directory: File, userId: String): SQLiteDatabase {
      // Fails with IllegalStateException only when the directory is missing and cannot be created.
      if (!directory.isDirectory && !directory.mkdirs()) {
        error("Can't create $directory")
      }

      // Migrate first, so the `meta` table the ownership check reads is guaranteed to exist.
      var database = openAndMigrate(directory)

      val owner = readOwner(database)
      // A fresh file has no owner row, so it is kept. If the stored owner is "a" and userId is
      // "b", the file is deleted and recreated empty before "b" is recorded.
      if (owner != null && owner != userId) {
        // A different user last opened this file; start over so one account's history
        // doesn't carry over to another's.
        database.close()
        deleteFiles(directory)
        database = openAndMigrate(directory)
      }

      // key is the primary key, so reopening as the same user replaces the single row instead of
      // failing.
      database.execSQL("INSERT OR REPLACE INTO meta (key, value) VALUES ('user_id', ?)", arrayOf(userId))
      return database
    }

    private fun openAndMigrate(directory: File): SQLiteDatabase {
      val database = SQLiteDatabase.openDatabase(
        File(directory, FILE_NAME).absolutePath,
        null,
        // SQLite open flags: read-write | create
        6,
      )
      // Closing before rethrowing, for example a StreakStoreVersionException, keeps a failed open
      // from leaving a handle open.
      try {
        migrate(database)
      } catch (error: Exception) {
        database.close()
        throw error
      }
      return database
    }

    private fun readOwner(database: SQLiteDatabase): String? =
      database.rawQuery("SELECT value FROM meta WHERE key = 'user_id'", null).use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
      }

    private fun migrate(database: SQLiteDatabase) {
      // A new file reports version 0 and gets every table. A file at version 1 is used as is. Any
      // other number, such as 2, throws. A new schema needs its own case and a higher
      // SCHEMA_VERSION.
      when (val version = database.version) {
        0 -> migrate1(database)

        SCHEMA_VERSION -> Unit

        // Refuse to open newer schemas to prevent accidental data loss
        else -> throw StreakStoreVersionException(version)
      }
    }

    private fun migrate1(database: SQLiteDatabase) {
      // The tables and version 1 are set in one transaction. If any CREATE fails, the version
      // stays 0 and the next open starts over.
      transaction(database) {
        database.execSQL(
          """
                        CREATE TABLE action (
                            rowid INTEGER PRIMARY KEY,
                            id TEXT NOT NULL UNIQUE,
                            kind INTEGER NOT NULL,
                            publisher_id TEXT NOT NULL,
                            item_date INTEGER NOT NULL,
                            action_date INTEGER NOT NULL
                        )
                        """,
        )
        database.execSQL(
          """
                        CREATE TABLE pending (
                            rowid INTEGER PRIMARY KEY,
                            id TEXT NOT NULL UNIQUE,
                            kind INTEGER NOT NULL,
                            publisher_id TEXT NOT NULL,
                            action_date INTEGER NOT NULL
                        )
                        """,
        )
        database.execSQL(
          """
                        CREATE TABLE completed_day (
                            rowid INTEGER PRIMARY KEY,
                            day TEXT NOT NULL UNIQUE
                        )
                        """,
        )
        database.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
        database.version = 1
      }
    }

    /**
     * setTransactionSuccessful is skipped when block throws, so endTransaction rolls everything
     * back and the exception propagates to the caller.
     */
    private fun transaction(database: SQLiteDatabase, block: () -> Unit) {
      database.beginTransaction()
      try {
        block()
        database.setTransactionSuccessful()
      } finally {
        database.endTransaction()
      }
    }

    /**
     * Lives in the companion so a store can be wiped without opening it. Does nothing when the
     * directory does not exist.
     */
    fun deleteFiles(directory: File) {
      if (!directory.isDirectory) {
        return
      }
      SQLiteDatabase.deleteDatabase(File(directory, FILE_NAME))
    }
  }

  /**
   * Lets close() be called more than once without closing the handle again.
   */
  private var isClosed = false
  private val database: SQLiteDatabase = open(directory, userId)

  override fun close() {
    if (isClosed) {
      return
    }
    isClosed = true
    database.close()
  }

  override fun closeAndDelete() {
    // Closes first so the file is not deleted while this store still holds it open.
    close()
    deleteFiles(directory)
  }

  override fun load(): StreakLocalState {
    val localReads = mutableListOf<StreakAction>()
    val localShares = mutableListOf<StreakAction>()
    // Rows come back in insertion order because rowid grows with each insert.
    query("SELECT id, kind, publisher_id, item_date, action_date FROM action ORDER BY rowid") { cursor ->
      val action = StreakAction(
        id = cursor.getString(0)!!,
        publisherId = cursor.getString(2)!!,
        itemDate = Instant.ofEpochMilli(cursor.getLong(3))!!,
        actionDate = Instant.ofEpochMilli(cursor.getLong(4))!!,
      )
      // A kind matching neither READ nor SHARE is read but dropped.
      when (cursor.getInt(1)) {
        StreakActionKind.READ.value -> localReads.add(action)
        StreakActionKind.SHARE.value -> localShares.add(action)
      }
    }

    val pendingReads = mutableListOf<StreakPendingId>()
    val pendingShares = mutableListOf<StreakPendingId>()
    query("SELECT id, kind, publisher_id, action_date FROM pending ORDER BY rowid") { cursor ->
      val pending = StreakPendingId(
        id = cursor.getString(0)!!,
        publisherId = cursor.getString(2)!!,
        actionDate = Instant.ofEpochMilli(cursor.getLong(3))!!,
      )
      when (cursor.getInt(1)) {
        StreakActionKind.READ.value -> pendingReads.add(pending)
        StreakActionKind.SHARE.value -> pendingShares.add(pending)
      }
    }

    val completedDays = mutableListOf<LocalDate>()
    query("SELECT day FROM completed_day ORDER BY rowid") { cursor ->
      StreakCalendarKt.streakDayOrNull(cursor.getString(0))?.let { completedDays.add(it) }
    }

    return StreakLocalState(
      readQueue = localReads,
      shareQueue = localShares,
      readPending = pendingReads,
      sharePending = pendingShares,
      completedDayQueue = completedDays,
    )
  }

  override fun resolve(kind: StreakActionKind, resolved: List<StreakRules.Resolution.Resolved>) {
    // Each action insert and its pending delete share one transaction. A failing insert, such as a
    // duplicate id hitting the UNIQUE column, rolls back the whole batch and keeps every pending
    // row.
    transaction(database) {
      for (item in resolved) {
        insertAction(kind, item.action)
        database.execSQL("DELETE FROM pending WHERE id = ?", arrayOf(item.pending.id))
      }
    }
  }

  override fun insertPending(kind: StreakActionKind, pending: StreakPendingId) {
    // This is a plain INSERT, so reusing an id already in pending throws a constraint error.
    database.execSQL(
      "INSERT INTO pending (id, kind, publisher_id, action_date) VALUES (?, ?, ?, ?)",
      arrayOf<Any>(
        pending.id,
        kind.value,
        pending.publisherId,
        pending.actionDate.toEpochMilli(),
      ),
    )
  }

  override fun deletePending(ids: List<String>) {
    deleteIds("pending", ids)
  }

  override fun insertAction(kind: StreakActionKind, action: StreakAction) {
    database.execSQL(
      "INSERT INTO action (id, kind, publisher_id, item_date, action_date) VALUES (?, ?, ?, ?, ?)",
      arrayOf<Any>(
        action.id,
        kind.value,
        action.publisherId,
        action.itemDate.toEpochMilli(),
        action.actionDate.toEpochMilli(),
      ),
    )
  }

  override fun deleteActions(ids: List<String>) {
    deleteIds("action", ids)
  }

  override fun deleteBefore(cutoff: Instant) {
    // The comparison is strict: with a cutoff of 1000 ms, a row at 999 is removed and one at 1000
    // stays. Completed days are not touched.
    transaction(database) {
      for (table in listOf("action", "pending")) {
        database.execSQL("DELETE FROM $table WHERE action_date < ?", arrayOf(cutoff.toEpochMilli()))
      }
    }
  }

  override fun insertCompletedDay(day: LocalDate) {
    // day is UNIQUE, so inserting the same day twice is a no-op.
    database.execSQL("INSERT OR IGNORE INTO completed_day (day) VALUES (?)", arrayOf(StreakCalendarKt.toItemId(day)))
  }

  override fun deleteCompletedDays(days: List<LocalDate>) {
    transaction(database) {
      for (day in days) {
        database.execSQL("DELETE FROM completed_day WHERE day = ?", arrayOf(StreakCalendarKt.toItemId(day)))
      }
    }
  }

  /**
   * Only the fixed names "pending" and "action" reach the interpolated table name. An empty ids
   * list commits an empty transaction.
   */
  private fun deleteIds(table: String, ids: List<String>) {
    transaction(database) {
      for (id in ids) {
        database.execSQL("DELETE FROM $table WHERE id = ?", arrayOf(id))
      }
    }
  }

  private fun query(sql: String, block: (Cursor) -> Unit) {
    // use closes the cursor even if block throws partway through the rows.
    database.rawQuery(sql, null).use { cursor ->
      while (cursor.moveToNext()) {
        block(cursor)
      }
    }
  }
}
