/*
 * Receives purchase, subscription and one-time item data through three separate callbacks.
 */
package com.quaravio.base.userpayment;

public interface KonguIPurchaseItemsListener {
    void getPurchaseItems(KonguPurchaseItems purchaseItems);

    void getSubscriptionItems(KonguSubscriptionData data);

    void getOneTimeItems(KonguOneTimeItemList data);

}
