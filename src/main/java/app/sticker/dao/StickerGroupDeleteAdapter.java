package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import app.sticker.entity.StickerGroup;
import n1.d_2;
import s1.f_2;

/**
 * Deletes a StickerGroup row by id alone; no other field of the object is read.
 */
public final class StickerGroupDeleteAdapter extends d_2 {
    public StickerGroupDeleteAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase, 0);
    }

    @Override // n1.d_2
    public final void e(f_2 statement, Object obj) {
        // This is the only placeholder in the DELETE, so it binds position 1.
        statement.f0(1, ((StickerGroup) obj).id);
    }

    @Override
    public final String c() {
        return "DELETE FROM `StickerGroup` WHERE `id` = ?";
    }
}
