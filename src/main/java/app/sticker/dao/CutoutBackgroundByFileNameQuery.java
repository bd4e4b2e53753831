/*
 * Runs the Room statement through StickerDaoImpl, maps each row with readCutoutBackground, and
 * returns the first.
 */
package app.sticker.dao;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;

/** The CutoutBackground row of the query, or null. */
public final class CutoutBackgroundByFileNameQuery extends EntityQuery<CutoutBackground> {
    public CutoutBackgroundByFileNameQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        super(database, statement);
    }

    @Override
    public CutoutBackground call() {
        return first(database.rows(statement, StickerDaoImpl::readCutoutBackground));
    }
}
