/*
 * Runs a caller-built statement and keeps only the first CutoutStencil mapped from it.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;

/** The CutoutStencil row of the query, or null. */
public final class CutoutStencilByFileNameQuery extends EntityQuery<CutoutStencil> {
    public CutoutStencilByFileNameQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public CutoutStencil call() {
        // With three matching rows only the first is returned; with none, first gives null.
        return first(database.rows(statement, StickerDaoImpl::readCutoutStencil));
    }
}
