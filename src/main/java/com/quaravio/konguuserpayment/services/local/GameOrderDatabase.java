package com.quaravio.konguuserpayment.services.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.quaravio.konguuserpayment.GameOrder;
import com.quaravio.konguuserpayment.GameOrderDao;

/**
 * Orders waiting for the server's consume. Opened by ConsumeItemThread, which sets instance.
 */
@Database(entities = {GameOrder.class}, version = 1, exportSchema = false)
public abstract class GameOrderDatabase extends RoomDatabase {
    public static GameOrderDatabase instance;

    public abstract GameOrderDao gameOrderDao();
}
