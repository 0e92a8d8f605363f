/*
 * Room DAO for pending game orders: insert or overwrite by id, delete one id, read every row.
 */
package com.quaravio.konguuserpayment;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface GameOrderDao {
    /**
     * With REPLACE, inserting an id that is already stored overwrites its status instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(GameOrder... gameOrders);

    @Query("delete from GameOrder where gameOrderId=:gameOrderId")
    void deleteByGameOrderId(long gameOrderId);

    @Query("select * from GameOrder")
    GameOrder[] getAll();
}
