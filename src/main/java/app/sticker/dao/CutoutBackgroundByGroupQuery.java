/*
 * Turns a caller-built statement into a Callable whose every call maps each cursor row to a
 * CutoutBackground through StickerDaoImpl.rows.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;

import java.util.List;

/** The CutoutBackground rows of one cutout group, in cursor order. */
public final class CutoutBackgroundByGroupQuery extends EntityQuery<List<CutoutBackground>> {
    public CutoutBackgroundByGroupQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutBackground> call() {
        // No rows yield an empty list, never null.
        return database.rows(statement, StickerDaoImpl::readCutoutBackground);
    }
}
