package app.sticker.dao;

import android.app.Application;

import n1.p;
import n1.r_2;

public final class StickerViewModel extends androidx.lifecycle.a_2 {
    public StickerViewModel(Application application) {
        super(application);
    }

    /**
     * Every getter below casts this result to StickerDaoImpl. Any other DownloadDao implementation
     * makes them throw ClassCastException.
     */
    public final DownloadDao getDatabase() {
        return DownloadDatabaseManager.getInstance(d).getDownloadDao();
    }

    public final r_2 getCutoutBackgroundByFileName(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        // The result is discarded. Its only effect is a NullPointerException when getDatabase
        // returns null.
        s_dao_impl.getClass();
        // The first argument to p.c equals the number of ? placeholders in the SQL: 1 here, 0 in
        // the methods that take no filter.
        p query = p.c(1, "SELECT * FROM CutoutBackground WHERE fileName = ?");
        // A null argument goes through o0 and a non-null one through V. With "= ?", a NULL
        // parameter matches no rows, because SQL comparison with NULL is never true.
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        CutoutBackgroundByFileNameQuery callable = new CutoutBackgroundByFileNameQuery(s_dao_impl, query);
        // The table name in this array is kept equal to the table the SQL reads. A query on a new
        // table needs its name listed here.
        return s_dao_impl.database.e.b(new String[]{"CutoutBackground"}, false, callable);
    }

    public final r_2 getAllCutoutBackgrounds() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Rows come back ordered by position. getCutoutBackgroundsByGroup and
        // getSplicingStickersByGroup have no ORDER BY, so their row order is unspecified.
        CutoutBackgroundListQuery callable = new CutoutBackgroundListQuery(s_dao_impl, p.c(0, "SELECT * FROM CutoutBackground  ORDER BY position "));
        return s_dao_impl.database.e.b(new String[]{"CutoutBackground"}, false, callable);
    }

    public final r_2 getCutoutBackgroundGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutBackgroundGroupListQuery callable = new CutoutBackgroundGroupListQuery(s_dao_impl, p.c(0, "SELECT * FROM CutoutBackgroundGroup ORDER BY position"));
        return s_dao_impl.database.e.b(new String[]{"CutoutBackgroundGroup"}, false, callable);
    }

    public final r_2 getCutoutBackgroundsByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        p query = p.c(1, "SELECT * FROM CutoutBackground WHERE cutoutGroupName = ?");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        CutoutBackgroundByGroupQuery callable = new CutoutBackgroundByGroupQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"CutoutBackground"}, false, callable);
    }

    public final r_2 getCutoutStencilByFileName(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        p query = p.c(1, "SELECT * FROM CutoutStencil WHERE fileName = ?");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        CutoutStencilByFileNameQuery callable = new CutoutStencilByFileNameQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"CutoutStencil"}, false, callable);
    }

    public final r_2 getAllCutoutStencils() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutStencilListQuery callable = new CutoutStencilListQuery(s_dao_impl, p.c(0, "SELECT * FROM CutoutStencil  ORDER BY position "));
        return s_dao_impl.database.e.b(new String[]{"CutoutStencil"}, false, callable);
    }

    public final r_2 getCutoutStencilGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        CutoutStencilGroupListQuery callable = new CutoutStencilGroupListQuery(s_dao_impl, p.c(0, "SELECT * FROM CutoutStencilGroup ORDER BY position"));
        return s_dao_impl.database.e.b(new String[]{"CutoutStencilGroup"}, false, callable);
    }

    public final r_2 getCutoutStencilsByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Unlike getCutoutBackgroundsByGroup, this one orders by position.
        p query = p.c(1, "SELECT * FROM CutoutStencil WHERE cutoutGroupName = ? ORDER BY position");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        CutoutStencilByGroupQuery callable = new CutoutStencilByGroupQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"CutoutStencil"}, false, callable);
    }

    public final r_2 getFreeStickers() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        FreeStickerListQuery freeStickerListQuery = new FreeStickerListQuery(s_dao_impl, p.c(0, "SELECT * FROM FreeSticker ORDER BY position"));
        return s_dao_impl.database.e.b(new String[]{"FreeSticker"}, false, freeStickerListQuery);
    }

    public final r_2 getPosterStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        p query = p.c(1, "SELECT * FROM PosterSticker WHERE groupName = ? ORDER BY position");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        PosterStickerListQuery posterStickerListQuery = new PosterStickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"PosterSticker"}, false, posterStickerListQuery);
    }

    public final r_2 getSplicingStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        p query = p.c(1, "SELECT * FROM SplicingSticker WHERE groupName = ?");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        SplicingStickerListQuery splicingStickerListQuery = new SplicingStickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"SplicingSticker"}, false, splicingStickerListQuery);
    }

    public final r_2 getStickerGroupByFileName(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        p query = p.c(1, "SELECT * FROM StickerGroup WHERE fileName = ?");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        GroupByIdQuery groupByIdQuery = new GroupByIdQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"StickerGroup"}, false, groupByIdQuery);
    }

    public final r_2 getNonZeroTypeStickerGroups() {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // Only rows whose type is not 0 are returned. The callable does no filtering of its own.
        StickerGroupNonZeroTypeQuery stickerGroupNonZeroTypeQuery = new StickerGroupNonZeroTypeQuery(s_dao_impl, p.c(0, "SELECT * FROM StickerGroup WHERE type !=0 "));
        return s_dao_impl.database.e.b(new String[]{"StickerGroup"}, false, stickerGroupNonZeroTypeQuery);
    }

    public final r_2 getStickersByGroup(String str) {
        StickerDaoImpl s_dao_impl = (StickerDaoImpl) getDatabase();
        s_dao_impl.getClass();
        // There is no ORDER BY, so callers cannot rely on row order.
        p query = p.c(1, "SELECT * FROM Sticker WHERE groupName = ?");
        if (str == null) {
            query.o0(1);
        } else {
            query.V(1, str);
        }
        StickerListQuery stickerListQuery = new StickerListQuery(s_dao_impl, query);
        return s_dao_impl.database.e.b(new String[]{"Sticker"}, false, stickerListQuery);
    }
}
