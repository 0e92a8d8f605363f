/*
 * One purchased one-time product, holding an itemId, the product id and purchaseTime as a long.
 * KonguOneTimeItemList uses itemId to reject duplicates.
 */
package com.quaravio.base.userpayment;

public class KonguOneTimeItem {
    public String itemId;
    public String productId;
    public long purchaseTime;

    public KonguOneTimeItem(String itemId,String productId,long purchaseTime){
        this.itemId = itemId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    public String kongugetItemId() {
        return itemId;
    }

    public String kongugetProductId() {
        return productId;
    }

    public long kongugetPurchaseTime() {
        return purchaseTime;
    }
}
