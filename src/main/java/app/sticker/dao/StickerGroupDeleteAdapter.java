/*
 * Deletes StickerGroup rows by key: createQuery gives a DELETE with one placeholder, and bind
 * fills it with the group's id, so no other field of the passed object affects which row is
 * removed.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import com.fenvaro.lib.photos.download.bean.StickerGroup;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerGroupDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public StickerGroupDeleteAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        statement.bindLong(1, ((StickerGroup) obj).id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `StickerGroup` WHERE `id` = ?";
    }
}
