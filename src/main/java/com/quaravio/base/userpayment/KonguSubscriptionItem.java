/*
 * Plain public fields, set by whoever builds the item. toString quotes the string fields and
 * prints the order id and purchase time as raw numbers.
 */
package com.quaravio.base.userpayment;

/**
 * A subscription the server has checked.
 */
public class KonguSubscriptionItem {
    public String itemId;
    public String productId;
    public String originalTransactionId;
    public long gameOrderId;
    public long purchaseTime;

    @Override
    public String toString() {
        return "KonguSubscriptionItem{itemId='" + itemId + "', productId='" + productId
                + "', originalTransactionId='" + originalTransactionId + "', gameOrderId=" + gameOrderId
                + ", purchaseTime=" + purchaseTime + "}";
    }
}
