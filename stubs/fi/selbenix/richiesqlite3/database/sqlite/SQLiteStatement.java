package fi.selbenix.richiesqlite3.database.sqlite;

/**
 * Stand-in for the repackaged SQLite binding's compiled statement: hands each call on to
 * android.database.sqlite.SQLiteStatement. Only the members that the app's files call.
 */
public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void execute() {
        statement.execute();
    }
}
