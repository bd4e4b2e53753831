/*
 * Maps every row of a caller-built statement to a CutoutStencil through StickerDaoImpl.rows and
 * readCutoutStencil.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import java.util.List;

/** The CutoutStencil rows of one cutout group, in cursor order. */
public final class CutoutStencilByGroupQuery extends EntityQuery<List<CutoutStencil>> {
    public CutoutStencilByGroupQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<CutoutStencil> call() {
        // An empty cursor gives an empty list rather than null.
        return database.rows(statement, StickerDaoImpl::readCutoutStencil);
    }
}
