/*
 * Runs a query and turns the first row it returns into a StickerGroup, or returns null when there
 * are no rows. call() executes the statement on the database held by the given StickerDaoImpl. It
 * then resolves all twenty column indexes by name and builds the object: three values go through
 * the constructor and the rest are assigned one by one. The cursor is closed in a finally block,
 * but call() never releases the statement. That happens only when the object is finalized.
 */
package app.sticker.dao;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable, so the caller gets the StickerGroup or null typed as Object and
 * must cast it.
 */
public final class GroupByIdQuery implements Callable {
    /**
     * This object keeps the query until finalize() releases it, so it stays usable across calls to
     * call().
     */
    public final RoomSQLiteQuery statement;

    /**
     * Only its database field is used, as the target that the query runs against.
     */
    public final StickerDaoImpl database;

    public GroupByIdQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override
    public final Object call() {

        // false tells DBUtil not to copy the cursor into memory first, and null means no
        // cancellation signal is passed.
        Cursor _cursor = DBUtil.query(database.database, statement, false, null);
        try {
            // Every index is looked up by name before any row is read, so the result set may carry
            // its columns in any order. A column missing from the result throws here, before any
            // object is built.
            int _cursorIndexOfStoreImg = CursorUtil.getColumnIndexOrThrow(_cursor, "storeImg");
            int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor, "needPay");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
            int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "enName");
            int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadTime");
            int _cursorIndexOfShopPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "shopPosition");
            int _cursorIndexOfDisplayImg = CursorUtil.getColumnIndexOrThrow(_cursor, "displayImg");
            int _cursorIndexOfModelImg = CursorUtil.getColumnIndexOrThrow(_cursor, "modelImg");
            int _cursorIndexOfStickerSize = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerSize");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            int _cursorIndexOfDownloadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadPath");
            int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
            int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
            final StickerGroup _result;
            // Only the first row is mapped; any further rows the query returns are ignored.
            if (_cursor.moveToFirst()) {

                // id, downloadType and fileName are passed to the StickerGroup constructor in that
                // argument order. That is why they are read before the object exists and are not
                // assigned again below.
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpDownloadType;
                _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
                _result = new StickerGroup(_tmpId, _tmpDownloadType, _tmpFileName);

                final String _tmpStoreImg;
                _tmpStoreImg = _cursor.getString(_cursorIndexOfStoreImg);
                _result.storeImg = _tmpStoreImg;

                final boolean _tmpNeedPay;
                final int _tmp;
                // Any non-zero stored value reads back as true. The insert side writes 1 or 0, so
                // those round-trip to true and false.
                _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp != 0;
                _result.needPay = _tmpNeedPay;

                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.type = _tmpType;

                // position and downloadTime are read as long, while type, shopPosition and
                // stickerSize are read as int. Changing a field's Java type means changing the
                // getter used here.
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _result.position = _tmpPosition;

                final String _tmpBgColor;
                _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
                _result.bgColor = _tmpBgColor;

                final String _tmpEnName;
                _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
                _result.enName = _tmpEnName;

                final long _tmpDownloadTime;
                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                _result.downloadTime = _tmpDownloadTime;

                final int _tmpShopPosition;
                _tmpShopPosition = _cursor.getInt(_cursorIndexOfShopPosition);
                _result.shopPosition = _tmpShopPosition;

                final String _tmpDisplayImg;
                _tmpDisplayImg = _cursor.getString(_cursorIndexOfDisplayImg);
                _result.displayImg = _tmpDisplayImg;

                final String _tmpModelImg;
                _tmpModelImg = _cursor.getString(_cursorIndexOfModelImg);
                _result.modelImg = _tmpModelImg;

                final int _tmpStickerSize;
                _tmpStickerSize = _cursor.getInt(_cursorIndexOfStickerSize);
                _result.stickerSize = _tmpStickerSize;

                final String _tmpDownloadPath;
                _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
                _result.downloadPath = _tmpDownloadPath;

                final boolean _tmpDownloaded;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_1 != 0;
                _result.downloaded = _tmpDownloaded;

                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                _result.localPath = _tmpLocalPath;

                final String _tmpGroupName;
                _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                _result.groupName = _tmpGroupName;

                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _result.thumbPath = _tmpThumbPath;

                final String _tmpVersionCode;
                _tmpVersionCode = _cursor.getString(_cursorIndexOfVersionCode);
                _result.versionCode = _tmpVersionCode;
            } else {
                // No matching row is not treated as an error; the caller simply receives null.
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether mapping succeeds or throws, so the cursor is always freed before call()
            // returns.
            _cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        statement.release();
    }
}
