/*
 * Runs a caller-built statement through StickerDaoImpl.rows and maps each row with
 * readCutoutBackgroundGroup. The call can repeat because rows leaves the statement acquired.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup;

import java.util.List;

/** The CutoutBackgroundGroup rows of the query, in cursor order. */
public final class CutoutBackgroundGroupListQuery extends EntityQuery<List<CutoutBackgroundGroup>> {
    public CutoutBackgroundGroupListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutBackgroundGroup> call() {
        // An empty cursor returns an empty list.
        return database.rows(statement, StickerDaoImpl::readCutoutBackgroundGroup);
    }
}
