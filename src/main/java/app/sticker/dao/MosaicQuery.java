/*
 * Wraps a caller-built statement as a Callable that returns all its rows as Mosaic objects, read
 * by StickerDaoImpl.readMosaic in cursor order.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.Mosaic;

import java.util.List;

/** The Mosaic rows of the query, in cursor order. */
public final class MosaicQuery extends EntityQuery<List<Mosaic>> {
    public MosaicQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public List<Mosaic> call() {
        return database.rows(statement, StickerDaoImpl::readMosaic);
    }
}
