package sql;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Runs several SQL statements on one database, in order. */
public final class SqlUtil {
    private SqlUtil() {
    }

    public static void execAll(SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
