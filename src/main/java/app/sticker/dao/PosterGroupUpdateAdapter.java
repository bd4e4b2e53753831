/*
 * Overwrites the PosterGroup row whose id matches a PosterGroup object, copying all fifteen of its
 * columns. createQuery supplies the UPDATE text, and bind fills slots 1 to 15 in SET order, then
 * slot 16 with the id for the WHERE clause. The layout matches the FreeGroup adapters, except that
 * slot 3 holds posterType. If no row has the id, nothing is changed.
 */
package app.sticker.dao;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenvaro.lib.photos.download.bean.PosterGroup;

public final class PosterGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public PosterGroupUpdateAdapter(DownLoadDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // The same id fills both the SET and the WHERE placeholders, so this statement never changes
    // the key. OR ABORT makes a constraint conflict stop and roll back the statement with an
    // error.
    return "UPDATE OR ABORT `PosterGroup` SET `storeImg` = ?,`needPay` = ?,`posterType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Object entity) {
    // The cast means only PosterGroup entities can be passed; any other type throws
    // ClassCastException before binding.
    final PosterGroup entityObject = (PosterGroup) entity;
    // A null string takes the first branch and never reaches bindString.
    if (entityObject.storeImg == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entityObject.storeImg);
    }
    // needPay is stored as 1 for true and 0 for false, as is downloaded at slot 10.
    statement.bindLong(2, entityObject.needPay ? 1L : 0L);
    // posterType and position are ints widened to long by bindLong, with no loss and no range
    // check.
    statement.bindLong(3, entityObject.posterType);
    statement.bindLong(4, entityObject.position);
    if (entityObject.bgColor == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entityObject.bgColor);
    }
    if (entityObject.enName == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entityObject.enName);
    }
    statement.bindLong(7, entityObject.id);
    if (entityObject.fileName == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entityObject.fileName);
    }
    if (entityObject.downloadPath == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entityObject.downloadPath);
    }
    statement.bindLong(10, entityObject.downloaded ? 1L : 0L);
    if (entityObject.localPath == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entityObject.localPath);
    }
    if (entityObject.groupName == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entityObject.groupName);
    }
    if (entityObject.downloadType == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entityObject.downloadType);
    }
    if (entityObject.thumbPath == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, entityObject.thumbPath);
    }
    if (entityObject.versionCode == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, entityObject.versionCode);
    }
    // Slot 16 is the final placeholder, in WHERE id = ?, and it must carry the same id as slot 7
    // for the row to be found unchanged.
    statement.bindLong(16, entityObject.id);
  }
}
