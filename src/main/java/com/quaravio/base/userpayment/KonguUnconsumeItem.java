/*
 * Holds one paid but unconsumed order: the server's gameOrderId, which
 * KonguUserPaymentInterface.consumeItem takes, plus the item id and the game's own cpOrderId. The
 * getters return the public fields unchanged.
 */
package com.quaravio.base.userpayment;

/**
 * A paid order that the game has not consumed yet.
 */
public class KonguUnconsumeItem {
    public long gameOrderId;
    public String itemId;
    public String cpOrderId;

    public long kongugetGameOrderId() {
        return gameOrderId;
    }

    public String kongugetItemId() {
        return itemId;
    }

    public String kongugetCpOrderId() {
        return cpOrderId;
    }

    @Override
    public String toString() {
        return "KonguUnconsumeItem{gameOrderId=" + gameOrderId + ", itemId='" + itemId + "', cpOrderId='" + cpOrderId + "'}";
    }
}
