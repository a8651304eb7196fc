/*
 * Wraps a SQLite connection, on disk or in memory, that holds articles, offline article data and
 * assets linked to articles. Callers run create once to build the schema, then read through
 * cursor, write through statement or transaction, and compact with vacuum. Compiled statements are
 * kept per SQL string and reused.
 */
package fi.selbenix.maggio.library.news.cache

import android.database.Cursor
import fi.selbenix.richiesqlite3.database.CursorWindow
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteCursor
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteStatement
import java.io.File

class NewsCacheDatabase(location: Location) {

  sealed interface Location {

    data object Memory : Location

    data class DatabaseFile(
      val file: File,
    ) : Location
  }

  private val databaseFile = (location as? Location.DatabaseFile)?.file
  private val database = SQLiteDatabase.openDatabase(
    when (location) {
      is Location.DatabaseFile -> location.file.absolutePath
      is Location.Memory -> ":memory:"
    },
    null,
    6,
  )
  private val statementCache = mutableMapOf<String, SQLiteStatement>()

  fun create() {
    database.execSQL(SqlStatements.enableForeignKeys)
    database.withTransaction {
      database.execSQL(SqlStatements.articleTableDefinition)
      database.execSQL(SqlStatements.articleOfflineTableDefinition)
      database.execSQL(SqlStatements.articleOfflineArticleIdIndexDefinition)
      database.execSQL(SqlStatements.assetTableDefinition)
      database.execSQL(SqlStatements.articleToAssetTableDefinition)
      database.execSQL(SqlStatements.articleToAssetUrlIndexDefinition)
      database.execSQL(SqlStatements.articleToAssetArticleIdIndexDefinition)
    }
  }

  fun <T : Any> cursor(
    sql: String,
    args: Array<String>,
    block: (Cursor) -> T,
  ): T {
    // Results that are a SQLiteCursor get a window of 16 * 1024 * 1024 bytes, which is 16 MiB.
    val cursor = database.rawQuery(sql, args)
    (cursor as? SQLiteCursor)?.setWindow(CursorWindow("NewsCacheWindow", 16 * 1024 * 1024))
    // The cursor is moved to its first row before block runs, so block reads that row directly and
    // must check for an empty result itself; the cursor is closed afterwards, so block must not
    // keep it.
    try {
      cursor.moveToNext()
      return block(cursor)
    } finally {
      cursor.close()
    }
  }

  fun getFileSize(): Long? {
    return databaseFile?.length()
  }

  fun statement(sql: String): SQLiteStatement {
    // Repeated SQL gets the same compiled statement back, with bindings from its earlier use
    // cleared.
    return statementCache.getOrPut(sql) { database.compileStatement(sql) }.apply {
      clearBindings()
    }
  }

  fun transaction(block: (SQLiteDatabase) -> Unit) {
    database.withTransaction { block(database) }
  }

  fun vacuum() {
    database.execSQL("VACUUM")
  }
}
