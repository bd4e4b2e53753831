/*
 * Exposes sticker, poster, splicing and cutout data to the UI as LiveData built directly on the
 * Room database. Each getter obtains the DAO, acquires a RoomSQLiteQuery whose placeholder count
 * matches its SQL, binds any filter argument, wraps the query in a row-mapping Callable, and asks
 * the invalidation tracker for LiveData watching the table that the SQL reads. The tracker runs
 * the Callable when observed and again whenever that table changes, so the table name passed in
 * must match the one queried. Every call builds a new query and a new LiveData.
 */
package app.sticker.dao;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.Sticker;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import java.util.List;

public final class StickerViewModel extends AndroidViewModel {
    public StickerViewModel(Application application) {
        super(application);
    }

    public final DownloadDao getDatabase() {
        // Looks up the download database through the manager on each call, using the application
        // context so no Activity is held.
        return DownloadDatabaseManager.getInstance(getApplication()).getDownloadDao();
    }

    public final LiveData getCutoutBackgroundByFileName(String str) {
        // Every getter casts to StickerDaoImpl because it reaches into the DAO's database field;
        // any other DownloadDao implementation throws ClassCastException here.
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        // The result is ignored; the call only makes a null DAO fail with NullPointerException
        // before a query is acquired.
        s_dao_impl.getClass();
        // The second argument to acquire equals the number of ? placeholders in the SQL: 1 here, 0 in
        // the methods that take no filter.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE fileName = ?", 1);
        // A null argument goes through bindNull and a non-null one through bindString. With "= ?", a NULL
        // parameter matches no rows, because SQL comparison with NULL is never true.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        CutoutBackgroundByFileNameQuery callable = new CutoutBackgroundByFileNameQuery(s_dao_impl, query);
        // Passing false means the Callable is not run inside a transaction. The String array lists
        // the tables whose changes re-run the query, so an edit to CutoutBackground produces a new
        // emission.
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, callable);
    }

    public final LiveData getAllCutoutBackgrounds() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Without a filter the placeholder count is 0 and nothing is bound; rows come back sorted
        // by position.
        CutoutBackgroundListQuery callable = new CutoutBackgroundListQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground  ORDER BY position ", 0));
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, callable);
    }

    public final LiveData getCutoutBackgroundGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutBackgroundGroupListQuery callable = new CutoutBackgroundGroupListQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackgroundGroup ORDER BY position", 0));
        // This getter watches CutoutBackgroundGroup, not CutoutBackground, because its SQL reads
        // only that table.
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackgroundGroup"}, false, callable);
    }

    public final LiveData getCutoutBackgroundsByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // This SQL has no ORDER BY, so SQLite does not guarantee row order, unlike
        // getCutoutStencilsByGroup, which sorts by position.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE cutoutGroupName = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        CutoutBackgroundByGroupQuery callable = new CutoutBackgroundByGroupQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, callable);
    }

    public final LiveData getCutoutStencilByFileName(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE fileName = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        CutoutStencilByFileNameQuery callable = new CutoutStencilByFileNameQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, callable);
    }

    public final LiveData getAllCutoutStencils() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutStencilListQuery callable = new CutoutStencilListQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil  ORDER BY position ", 0));
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, callable);
    }

    public final LiveData getCutoutStencilGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutStencilGroupListQuery callable = new CutoutStencilGroupListQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencilGroup ORDER BY position", 0));
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencilGroup"}, false, callable);
    }

    public final LiveData getCutoutStencilsByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Filters on cutoutGroupName and sorts by position, so a group's stencils come out in
        // display order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE cutoutGroupName = ? ORDER BY position", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        CutoutStencilByGroupQuery callable = new CutoutStencilByGroupQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, callable);
    }

    public final LiveData getFreeStickers() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Loads the whole FreeSticker table sorted by position and emits a new list whenever that
        // table changes.
        FreeStickerListQuery freeStickerListQuery = new FreeStickerListQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker ORDER BY position", 0));
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"FreeSticker"}, false, freeStickerListQuery);
    }

    public final LiveData getPosterStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // A null group name binds NULL, and "groupName = NULL" is never true in SQL, so the list
        // comes back empty.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE groupName = ? ORDER BY position", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        PosterStickerListQuery posterStickerListQuery = new PosterStickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, posterStickerListQuery);
    }

    public final LiveData getSplicingStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Unlike the poster query, this one has no ORDER BY, so row order is left to SQLite.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE groupName = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        SplicingStickerListQuery splicingStickerListQuery = new SplicingStickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"SplicingSticker"}, false, splicingStickerListQuery);
    }

    public final LiveData<StickerGroup> getStickerGroupByFileName(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // There is no LIMIT: if several groups share a fileName, the SQL returns all of them to
        // the Callable.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        GroupByIdQuery groupByIdQuery = new GroupByIdQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, groupByIdQuery);
    }

    public final LiveData<List<StickerGroup>> getNonZeroTypeStickerGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // "type != 0" keeps only groups whose type is set and non-zero. For stored types 0, 1, 2
        // and NULL, only the rows with 1 and 2 come back, because comparing NULL yields no match.
        StickerGroupNonZeroTypeQuery stickerGroupNonZeroTypeQuery = new StickerGroupNonZeroTypeQuery(s_dao_impl, RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE type !=0 ", 0));
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, stickerGroupNonZeroTypeQuery);
    }

    public final LiveData<List<Sticker>> getStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Returns every Sticker in the named group with no ORDER BY, re-queried whenever the
        // Sticker table changes.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        StickerListQuery stickerListQuery = new StickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.getInvalidationTracker().createLiveData(new String[]{"Sticker"}, false, stickerListQuery);
    }
}
