/*
 * Loads at most one PosterSticker from a prepared Room query, and returns null when the query
 * yields no rows. StickerDaoImpl provides the database and the bound RoomSQLiteQuery. call opens a
 * cursor, maps its first row and closes the cursor, and it can be run again later. The query is
 * released back to Room only when this object is finalized.
 */
package app.sticker.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

import java.util.concurrent.Callable;

public final class PosterStickerQuery implements Callable<PosterSticker> {
  /**
   * Only its database field is used, as the database that DBUtil.query reads from.
   */
  public final StickerDaoImpl database;

  /**
   * Holds the SQL and bound arguments, owned here until finalize releases it; releasing it earlier
   * would break later calls.
   */
  public final RoomSQLiteQuery statement;

  public PosterStickerQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
    this.database = database;
    this.statement = statement;
  }

  @Override
  public PosterSticker call() {
    // false asks DBUtil not to copy the rows into memory, and null supplies no cancellation
    // signal; the finally block closes the live cursor.
    final Cursor _cursor = DBUtil.query(database.database , statement , false, null);
    try {
      // All fifteen column positions are found by name up front, and a missing column throws
      // before any row is read.
      final int _cursorIndexOfPosterType = CursorUtil.getColumnIndexOrThrow(_cursor , "posterType");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor , "position");
      final int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor , "needPay");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor , "progress");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadState");
      final int _cursorIndexOfIsHot = CursorUtil.getColumnIndexOrThrow(_cursor , "isHot");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor , "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor , "fileName");
      final int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadPath");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor , "downloaded");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor , "localPath");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor , "groupName");
      final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor , "downloadType");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor , "thumbPath");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor , "versionCode");
      final PosterSticker _result;
      // moveToFirst is false for an empty cursor, which leads to the null result; when there are
      // several rows, only the first is read and the rest are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDownloadType;
        _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        // The constructor takes id, downloadType and fileName, and the other fields are set on the
        // object afterwards.
        _result = new PosterSticker(_tmpId,_tmpDownloadType,_tmpFileName);
        _result.posterType = _cursor.getInt(_cursorIndexOfPosterType);
        _result.position = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpNeedPay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
        // Any nonzero stored value maps to true; for example, needPay 1 gives true and 0 gives
        // false.
        _tmpNeedPay = _tmp != 0;
        _result.needPay = _tmpNeedPay;
        _result.progress = _cursor.getInt(_cursorIndexOfProgress);
        _result.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        final boolean _tmpIsHot;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHot);
        _tmpIsHot = _tmp_1 != 0;
        _result.isHot = _tmpIsHot;
        _result.downloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        final boolean _tmpDownloaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
        _tmpDownloaded = _tmp_2 != 0;
        _result.downloaded = _tmpDownloaded;
        _result.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        _result.groupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.versionCode = _cursor.getString(_cursorIndexOfVersionCode);
      } else {
        // Callers must handle null, which means no row matched.
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor whether mapping succeeds or throws.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    // The query returns to Room's pool only when the garbage collector finalizes this Callable, so
    // repeated calls can reuse it.
    statement.release();
  }
}
