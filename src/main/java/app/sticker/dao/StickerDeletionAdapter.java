package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.StickerItem;
import n1.d_2;
import s1.f_2;

/**
 * Deletes a StickerItem by id alone. Its other fields are ignored, and an id with no matching row
 * deletes nothing.
 */
public final class StickerDeletionAdapter extends d_2 {

    public StickerDeletionAdapter(DownLoadDatabase database) {
        super(database, 0);
    }

    @Override
    public final void e(f_2 statement, Object e) {
        final StickerItem stickerItem = (StickerItem) e;
        statement.f0(1, stickerItem.id);
    }

    @Override
    public final String c() {
        return "DELETE FROM `Sticker` WHERE `id` = ?";
    }
}
