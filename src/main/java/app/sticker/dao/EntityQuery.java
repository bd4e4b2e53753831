package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A LiveData query over one table of the download database. It runs its statement again on each
 * change of the table and releases the statement once collected.
 */
abstract class EntityQuery<T> implements Callable<T> {
    public final StickerDaoImpl database;
    public final RoomSQLiteQuery statement;

    EntityQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    static <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    protected final void finalize() {
        statement.release();
    }
}
