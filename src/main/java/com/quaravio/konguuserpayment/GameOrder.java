package com.quaravio.konguuserpayment;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An order id given to consumeItem and not yet accepted by the server's sdkConsume.
 */
@Entity
public class GameOrder {
    @PrimaryKey
    public long gameOrderId;

    public int status;

    public GameOrder(long gameOrderId, int status) {
        this.gameOrderId = gameOrderId;
        this.status = status;
    }
}
