package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import n1.d_2;
import s1.f_2;
import t6.PosterGroup;

/**
 * Rewrites a PosterGroup row matched by id. posterType takes the third slot that other group
 * tables give to their own type column.
 */
public final class PosterGroupUpdateAdapter extends d_2 {
  public PosterGroupUpdateAdapter(DownLoadDatabase database) {
    super(database, 0);
  }

  @Override
  public String c() {
    // The id in SET and the id in WHERE come from the same field, so the key never changes. If no
    // row matches, nothing is updated.
    return "UPDATE OR ABORT `PosterGroup` SET `storeImg` = ?,`needPay` = ?,`posterType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public void e(f_2 statement, Object entity) {
    final PosterGroup entityObject = (PosterGroup) entity;
    // A null string takes the first branch and never reaches V.
    if (entityObject.storeImg == null) {
      statement.o0(1);
    } else {
      statement.V(1, entityObject.storeImg);
    }
    // Booleans are stored as 1 or 0.
    statement.f0(2, entityObject.needPay ? 1L : 0L);
    statement.f0(3, entityObject.posterType);
    statement.f0(4, entityObject.position);
    if (entityObject.bgColor == null) {
      statement.o0(5);
    } else {
      statement.V(5, entityObject.bgColor);
    }
    if (entityObject.enName == null) {
      statement.o0(6);
    } else {
      statement.V(6, entityObject.enName);
    }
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
    // The WHERE id must repeat the id bound at placeholder 7.
    statement.f0(16, entityObject.id);
  }
}
