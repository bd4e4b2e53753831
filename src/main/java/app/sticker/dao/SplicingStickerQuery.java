/*
 * Runs a caller-built statement and returns the first SplicingSticker mapped from its rows.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.SplicingSticker;

/** The SplicingSticker row of the query, or null. */
public final class SplicingStickerQuery extends EntityQuery<SplicingSticker> {
    public SplicingStickerQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public SplicingSticker call() {
        // Every row is mapped before first keeps one; no rows give null.
        return first(database.rows(statement, StickerDaoImpl::readSplicingSticker));
    }
}
