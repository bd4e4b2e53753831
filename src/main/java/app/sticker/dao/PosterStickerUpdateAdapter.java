package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import n1.d_2;
import s1.f_2;
import t6.PosterSticker;

/**
 * Rewrites a PosterSticker row, found by id, with the entity's fifteen column values.
 */
public final class PosterStickerUpdateAdapter extends d_2 {
  public PosterStickerUpdateAdapter(DownLoadDatabase database) {
    super(database, 0);
  }

  @Override
  public String c() {
    // On a constraint conflict the statement aborts. SET id and WHERE id use one field, so the row
    // keeps its key.
    return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public void e(f_2 statement, Object entity) {
    final PosterSticker entityObject = (PosterSticker) entity;
    statement.f0(1, entityObject.posterType);
    statement.f0(2, entityObject.position);
    // needPay, isHot and downloaded are written as 1 or 0. The queries read any nonzero value as
    // true.
    statement.f0(3, entityObject.needPay ? 1L : 0L);
    statement.f0(4, entityObject.progress);
    statement.f0(5, entityObject.downloadState);
    statement.f0(6, entityObject.isHot ? 1L : 0L);
    statement.f0(7, entityObject.id);
    if (entityObject.fileName == null) {
      statement.o0(8);
    } else {
      statement.V(8, entityObject.fileName);
    }
    if (entityObject.downloadPath == null) {
      statement.o0(9);
    } else {
      statement.V(9, entityObject.downloadPath);
    }
    statement.f0(10, entityObject.downloaded ? 1L : 0L);
    if (entityObject.localPath == null) {
      statement.o0(11);
    } else {
      statement.V(11, entityObject.localPath);
    }
    if (entityObject.groupName == null) {
      statement.o0(12);
    } else {
      statement.V(12, entityObject.groupName);
    }
    if (entityObject.downloadType == null) {
      statement.o0(13);
    } else {
      statement.V(13, entityObject.downloadType);
    }
    if (entityObject.thumbPath == null) {
      statement.o0(14);
    } else {
      statement.V(14, entityObject.thumbPath);
    }
    if (entityObject.versionCode == null) {
      statement.o0(15);
    } else {
      statement.V(15, entityObject.versionCode);
    }
    // Placeholder 16 is the WHERE id and must equal placeholder 7.
    statement.f0(16, entityObject.id);
  }
}
