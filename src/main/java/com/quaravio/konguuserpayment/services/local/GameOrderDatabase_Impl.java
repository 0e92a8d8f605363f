/*
 * Supplies Room's open helper, invalidation tracker and DAO for the GameOrder database. The helper
 * creates the one GameOrder table on first open. On an upgrade it drops and recreates the table,
 * so stored orders are lost. The DAO is made lazily, once per database instance, and then shared.
 */
package com.quaravio.konguuserpayment.services.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.quaravio.konguuserpayment.GameOrderDao;
import com.quaravio.konguuserpayment.GameOrderDaoImpl;

/**
 * Written by hand in place of room-compiler's output (which would generate a second DAO): Room
 * finds this class by name and it hands out the project's GameOrderDaoImpl. The table matches the
 * DAO's SQL.
 */
public final class GameOrderDatabase_Impl extends GameOrderDatabase {
    private volatile GameOrderDao gameOrderDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The helper's version 1 is what SQLite compares with the file's stored version to choose
        // between onCreate and onUpgrade.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // The columns match GameOrder's fields and the DAO's SQL; gameOrderId is the
                // primary key that the DAO's REPLACE conflicts on.
                db.execSQL("CREATE TABLE IF NOT EXISTS GameOrder(gameOrderId INTEGER NOT NULL, status INTEGER NOT NULL, PRIMARY KEY(gameOrderId))");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS GameOrder");
                onCreate(db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room's invalidation tracker needs this on every open to set up change tracking
                // on the connection.
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the GameOrder table is tracked, the single entity of this database.
        return new InvalidationTracker(this, "GameOrder");
    }

    @Override
    public void clearAllTables() {
        // The main thread is refused here. The delete runs in a transaction, so it either commits
        // fully or rolls back.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            db.execSQL("DELETE FROM GameOrder");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public GameOrderDao gameOrderDao() {
        // Double-checked locking on the volatile field: the first check skips the lock once the
        // DAO exists, and the second stops two racing threads from each making one.
        if (gameOrderDao == null) {
            synchronized (this) {
                if (gameOrderDao == null) {
                    gameOrderDao = new GameOrderDaoImpl(this);
                }
            }
        }
        return gameOrderDao;
    }
}
