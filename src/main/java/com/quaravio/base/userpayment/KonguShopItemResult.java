/*
 * List of shop items stored as passed, so a null list is returned as null.
 */
package com.quaravio.base.userpayment;

import java.util.List;

public class KonguShopItemResult {
    public List<KonguShopItem> items;

    public KonguShopItemResult(List<KonguShopItem> items) {
        this.items = items;
    }

    public List<KonguShopItem> kongugetItems() {
        return items;
    }
}
