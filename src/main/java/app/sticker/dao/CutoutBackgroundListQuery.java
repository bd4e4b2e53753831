/*
 * Maps every row of a caller-built statement to a CutoutBackground through StickerDaoImpl.rows.
 * Its body matches CutoutBackgroundByGroupQuery, so the statement alone decides which rows come
 * back.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;

import java.util.List;

/** The CutoutBackground rows of the query, in cursor order. */
public final class CutoutBackgroundListQuery extends EntityQuery<List<CutoutBackground>> {
    public CutoutBackgroundListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutBackground> call() {
        return database.rows(statement, StickerDaoImpl::readCutoutBackground);
    }
}
