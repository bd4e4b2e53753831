/*
 * Runs a query and turns every row into a StickerGroup, returning them as a list in cursor order.
 * The mapping is the same as for a single group looked up by id: twenty columns are found by name,
 * and id, downloadType and fileName go through the constructor while the rest are assigned. Here
 * every row is kept instead of only the first. The cursor is closed in a finally block, and the
 * statement is released only when this object is finalized.
 */
package app.sticker.dao;

import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable, so callers receive the List of StickerGroup typed as Object and
 * must cast it.
 */
public final class StoreGroupListQuery implements Callable {
    /**
     * Kept for reuse across calls; call() never releases it, and only finalize() does.
     */
    public final RoomSQLiteQuery statement;

    /**
     * Only its database field is used, as the target the query runs against.
     */
    public final StickerDaoImpl database;

    public StoreGroupListQuery(StickerDaoImpl database, RoomSQLiteQuery statement) {
        this.database = database;
        this.statement = statement;
    }

    @Override
    public final Object call() {

        // false asks DBUtil not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database.database, statement, false, null);
        try {
            // All twenty indexes are resolved by name before the loop, so column order in the
            // result does not matter. A missing name throws here, before any group is built.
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
            // Sized to the row count so the list never grows while filling. An empty result
            // returns an empty list, not null.
            final List<StickerGroup> _result = new ArrayList<StickerGroup>(_cursor.getCount());
            // The cursor starts before row one, so the first moveToNext() reads the first row, and
            // the loop ends after the last.
            while (_cursor.moveToNext()) {
                final StickerGroup _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final String _tmpDownloadType;
                _tmpDownloadType = _cursor.getString(_cursorIndexOfDownloadType);
                // id, downloadType and fileName are passed in that argument order and are not set
                // again below.
                _item = new StickerGroup(_tmpId, _tmpDownloadType, _tmpFileName);

                final String _tmpStoreImg;
                _tmpStoreImg = _cursor.getString(_cursorIndexOfStoreImg);
                _item.storeImg = _tmpStoreImg;

                final boolean _tmpNeedPay;
                final int _tmp;
                // Any non-zero value reads as true. A stored 1 gives true, and a stored 0 gives
                // false; downloaded is read the same way.
                _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp != 0;
                _item.needPay = _tmpNeedPay;

                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;

                // position and downloadTime are read as long, while type, shopPosition and
                // stickerSize are read as int.
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.position = _tmpPosition;

                final String _tmpBgColor;
                _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
                _item.bgColor = _tmpBgColor;

                final String _tmpEnName;
                _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
                _item.enName = _tmpEnName;

                final long _tmpDownloadTime;
                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                _item.downloadTime = _tmpDownloadTime;

                final int _tmpShopPosition;
                _tmpShopPosition = _cursor.getInt(_cursorIndexOfShopPosition);
                _item.shopPosition = _tmpShopPosition;

                final String _tmpDisplayImg;
                _tmpDisplayImg = _cursor.getString(_cursorIndexOfDisplayImg);
                _item.displayImg = _tmpDisplayImg;

                final String _tmpModelImg;
                _tmpModelImg = _cursor.getString(_cursorIndexOfModelImg);
                _item.modelImg = _tmpModelImg;

                final int _tmpStickerSize;
                _tmpStickerSize = _cursor.getInt(_cursorIndexOfStickerSize);
                _item.stickerSize = _tmpStickerSize;

                final String _tmpDownloadPath;
                _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
                _item.downloadPath = _tmpDownloadPath;

                final boolean _tmpDownloaded;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_1 != 0;
                _item.downloaded = _tmpDownloaded;
                final String _tmpLocalPath;
                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                _item.localPath = _tmpLocalPath;
                final String _tmpGroupName;
                _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                _item.groupName = _tmpGroupName;
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.thumbPath = _tmpThumbPath;
                final String _tmpVersionCode;
                _tmpVersionCode = _cursor.getString(_cursorIndexOfVersionCode);
                _item.versionCode = _tmpVersionCode;

                // Appending at the end keeps the groups in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when a read throws, so the cursor is always closed before call() returns.
            _cursor.close();
        }
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        statement.release();
    }
}
