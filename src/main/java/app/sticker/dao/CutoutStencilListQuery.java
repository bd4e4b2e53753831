/*
 * Maps every row of a caller-built statement to a CutoutStencil. Its body matches
 * CutoutStencilByGroupQuery, so the statement alone decides which rows come back.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import java.util.List;

/** The CutoutStencil rows of the query, in cursor order. */
public final class CutoutStencilListQuery extends EntityQuery<List<CutoutStencil>> {
    public CutoutStencilListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutStencil> call() {
        return database.rows(statement, StickerDaoImpl::readCutoutStencil);
    }
}
