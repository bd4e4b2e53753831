/*
 * Reads each row returned by a prepared Room query into a list of SplicingSticker objects.
 * StickerDaoImpl supplies the database and the bound RoomSQLiteQuery. Each call opens a cursor,
 * resolves sixteen column positions, maps every row and closes the cursor. The query object stays
 * with this Callable until finalize releases it back to Room, so call can run any number of times
 * before then.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SplicingStickerListQuery implements Callable<List<SplicingSticker>> {
  /**
   * Only its database field is read here, as the database that DBUtil.query runs against.
   */
  public final StickerDaoImpl database;

  /**
   * Holds the SQL and its bound arguments, owned here until finalize; it must not be released
   * elsewhere while call may still run.
   */
  public final RoomSQLiteQuery statement;

  public SplicingStickerListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.statement = statement;
  }

  @Override
  public List<SplicingSticker> call() {
    // false means the rows are not copied into memory, and null means no cancellation signal; the
    // cursor reads live from the database and is closed in the finally block.
    final Cursor _cursor = DBUtil.query(database.database , statement , false, null);
    try {
      // Positions are resolved by name once, before the loop, and getColumnIndexOrThrow throws if
      // any of the sixteen columns is absent from the result.
      final int _cursorIndexOfSplicingType = CursorUtil.getColumnIndexOrThrow(_cursor , "splicingType");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor , "position");
      final int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor , "needPay");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor , "progress");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadState");
      final int _cursorIndexOfIsHot = CursorUtil.getColumnIndexOrThrow(_cursor , "isHot");
      // isSvg is the extra column here compared with the poster sticker mapping, so the SELECT
      // behind this query must include it.
      final int _cursorIndexOfIsSvg = CursorUtil.getColumnIndexOrThrow(_cursor , "isSvg");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor , "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor , "fileName");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadPath");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor , "downloaded");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor , "localPath");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor , "groupName");
      final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadType");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor , "thumbPath");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor , "versionCode");
      // The list is presized to the row count; no rows gives an empty list, never null.
      final List<SplicingSticker> _result = new ArrayList<SplicingSticker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SplicingSticker _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDownloadType;
        _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        // id, downloadType and fileName go into the constructor, and the remaining fields are
        // assigned on the object afterwards.
        _item = new SplicingSticker(_tmpId,_tmpDownloadType,_tmpFileName);
        _item.splicingType = _cursor.getInt(_cursorIndexOfSplicingType);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpNeedPay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
        _tmpNeedPay = _tmp != 0;
        _item.needPay = _tmpNeedPay;
        _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final boolean _tmpIsHot;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHot);
        _tmpIsHot = _tmp_1 != 0;
        _item.isHot = _tmpIsHot;
        final boolean _tmpIsSvg;
        final int _tmp_2;
        // As with the other flags, any nonzero integer gives true; for example, isSvg 1 gives true
        // and 0 gives false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSvg);
        _tmpIsSvg = _tmp_2 != 0;
        _item.isSvg = _tmpIsSvg;
        _item.downloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        final boolean _tmpDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp_3 != 0;
        _item.downloaded = _tmpDownloaded;
        _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.versionCode = _cursor.getString(_cursorIndexOfVersionCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even if a lookup or read throws, so a failed call leaves nothing
      // open.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // The query goes back to Room only when the garbage collector finalizes this object, which
    // keeps it reusable across calls.
    statement.release();
  }
}
