package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import com.fenvaro.lib.photos.download.bean.Sticker;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Deletes a Sticker by id alone. Its other fields are ignored, and an id with no matching row
 * deletes nothing.
 */
public final class StickerDeletionAdapter extends EntityDeletionOrUpdateAdapter {

    public StickerDeletionAdapter(DownLoadDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object e) {
        final Sticker stickerItem = (Sticker) e;
        statement.bindLong(1, stickerItem.id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `Sticker` WHERE `id` = ?";
    }
}
