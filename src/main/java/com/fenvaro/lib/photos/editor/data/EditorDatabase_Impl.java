/*
 * Builds the Room open helper for a database of two tables, BackgroundGroup and Background, and
 * hands out one shared BackgroundDao. On a fresh database the delegate creates both tables and
 * records the schema's identity hash in room_master_table. On each open it stores the database,
 * starts invalidation tracking and forwards to any registered callbacks. When migrating it checks
 * the live tables against the expected columns. The invalidation tracker watches the same two
 * table names, so a table added to the create statements must also be added there and to the
 * validation.
 */
package com.fenvaro.lib.photos.editor.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import app.util.SqlUtil;

import app.dao.BackgroundDao;
import app.dao.BackgroundDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EditorDatabase_Impl extends EditorDatabase {
    /**
     * Cached DAO created lazily by backgroundDao(); volatile so the unlocked null check there sees
     * an instance fully published by another thread.
     */
    public volatile BackgroundDao_Impl backgroundDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries the schema version; RoomOpenHelper calls its methods to create,
        // drop, validate and open, and compares the hash strings passed after it with the one
        // stored in room_master_table to detect a schema mismatch.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public final void createAllTables(FrameworkSQLiteDatabase db) {
                // Creates both tables with _id as the integer primary key and every other column
                // as nullable TEXT, then writes the identity hash into room_master_table; INSERT
                // OR REPLACE keeps that table to a single row on repeated runs.
                SqlUtil.execAll(db, "CREATE TABLE IF NOT EXISTS `BackgroundGroup` (`_id` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, PRIMARY KEY(`_id`))",
                        "CREATE TABLE IF NOT EXISTS `Background` (`_id` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `highRes` TEXT, `groupName` TEXT, `type` TEXT, `localPath` TEXT, PRIMARY KEY(`_id`))",
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2a0107ba2550d34813d807f03453c455')");
            }

            @Override
            public final void dropAllTables(FrameworkSQLiteDatabase db) {
                // Destructive path: drops both data tables, then notifies each registered callback
                // through onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `BackgroundGroup`");
                db.execSQL("DROP TABLE IF EXISTS `Background`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public final void onCreate(FrameworkSQLiteDatabase db) {
                // Runs after the tables are created on a fresh database; it only forwards to
                // callbacks, and the list may be null when none were registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(FrameworkSQLiteDatabase db) {
                // Stores the opened database for the DAO's queries and starts the invalidation
                // tracker on it before any callback's onOpen runs.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPostMigrate() {
            }

            @Override
            public final void onPreMigrate(FrameworkSQLiteDatabase db) {
                // Before a migration runs, removes the triggers Room keeps for FTS tables; this
                // schema declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(
                    FrameworkSQLiteDatabase db) {
                // Expected shape of BackgroundGroup: the first Column argument is the primary-key
                // position (1 for _id, 0 for the rest) and the last is notNull, so only _id is NOT
                // NULL.
                final HashMap<String, TableInfo.Column> _columnsBackgroundGroup = new HashMap<String, TableInfo.Column>(3);
                _columnsBackgroundGroup.put("_id", new TableInfo.Column(1, TableInfo.CREATED_FROM_ENTITY, "_id", "INTEGER", null, true));
                _columnsBackgroundGroup.put("name", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "name", "TEXT", null, false));
                _columnsBackgroundGroup.put("icon", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "icon", "TEXT", null, false));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBackgroundGroup = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBackgroundGroup = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackgroundGroup = new TableInfo("BackgroundGroup", _columnsBackgroundGroup, _foreignKeysBackgroundGroup, _indicesBackgroundGroup);
                // Reads the live table's columns, keys and indices; any difference returns a
                // failed result naming the entity class with the expected and found shapes, which
                // Room raises as an error instead of opening.
                final TableInfo _existingBackgroundGroup = TableInfo.read(db, "BackgroundGroup");
                if (!_infoBackgroundGroup.equals(_existingBackgroundGroup)) {
                    return new RoomOpenHelper.ValidationResult("BackgroundGroup(com.fenvaro.lib.photos.editor.background.BackgroundGroup).\n"
                            + " Expected:\n" + _infoBackgroundGroup + "\n"
                            + " Found:\n" + _existingBackgroundGroup, false);
                }
                // Same check for Background; the map capacity of 7 matches its seven columns, and
                // a missing or retyped column such as localPath fails validation.
                final HashMap<String, TableInfo.Column> _columnsBackground = new HashMap<String, TableInfo.Column>(7);
                _columnsBackground.put("_id", new TableInfo.Column(1, TableInfo.CREATED_FROM_ENTITY, "_id", "INTEGER", null, true));
                _columnsBackground.put("name", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "name", "TEXT", null, false));
                _columnsBackground.put("icon", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "icon", "TEXT", null, false));
                _columnsBackground.put("highRes", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "highRes", "TEXT", null, false));
                _columnsBackground.put("groupName", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "groupName", "TEXT", null, false));
                _columnsBackground.put("type", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "type", "TEXT", null, false));
                _columnsBackground.put("localPath", new TableInfo.Column(0, TableInfo.CREATED_FROM_ENTITY, "localPath", "TEXT", null, false));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBackground = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBackground = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBackground = new TableInfo("Background", _columnsBackground, _foreignKeysBackground, _indicesBackground);
                final TableInfo _existingBackground = TableInfo.read(db, "Background");
                if (!_infoBackground.equals(_existingBackground)) {
                    return new RoomOpenHelper.ValidationResult("Background(com.fenvaro.lib.photos.editor.background.Background).\n"
                            + " Expected:\n" + _infoBackground + "\n"
                            + " Found:\n" + _existingBackground, false);
                }
                // Both tables matched, so the open goes ahead.
                return new RoomOpenHelper.ValidationResult(null, true);
            }
        }, "2a0107ba2550d34813d807f03453c455", "ae3b3609f5c0792c156328f6576a678f");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(configuration.context, configuration.name, _openCallback, false, false);
        // The factory chosen in the builder decides the concrete helper implementation.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps stay empty and the tracker watches
        // only the two named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackgroundGroup", "Background");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // BackgroundDao needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(BackgroundDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, and getAutoMigrations returns an empty list, so
        // schema changes depend on migrations or destructive fallback configured on the builder.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List<Migration> getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final BackgroundDao backgroundDao() {
        // Double-checked lazy initialisation: the fast path skips the lock once the DAO is set,
        // and the second check inside the lock stops two threads that both saw null from creating
        // two DAOs.
        if (backgroundDao != null) {
            return backgroundDao;
        } else {
            synchronized(this) {
                if(backgroundDao == null) {
                    backgroundDao = new BackgroundDao_Impl(this);
                }
                return backgroundDao;
            }
        }
    }
}
