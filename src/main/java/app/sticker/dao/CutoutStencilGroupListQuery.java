/*
 * Wraps a caller-built statement so that each call reads all its rows as CutoutStencilGroup
 * objects, leaving the statement acquired for later calls.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutStencilGroup;

import java.util.List;

/** The CutoutStencilGroup rows of the query, in cursor order. */
public final class CutoutStencilGroupListQuery extends EntityQuery<List<CutoutStencilGroup>> {
    public CutoutStencilGroupListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutStencilGroup> call() {
        // Returns an empty list when nothing matches.
        return database.rows(statement, StickerDaoImpl::readCutoutStencilGroup);
    }
}
