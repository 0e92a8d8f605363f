/*
 * Wraps a list of KonguSubscriptionItem values; the constructor stores the list reference and the
 * getter returns that same reference, so changes made through either show in both.
 */
package com.quaravio.konguuserpayment.bean;

import com.quaravio.base.userpayment.KonguSubscriptionItem;

import java.util.List;

public class KonguGoogleQuerySubResult {

    public List<KonguSubscriptionItem> konguSubscriptionItems;

    public KonguGoogleQuerySubResult(List<KonguSubscriptionItem> konguSubscriptionItems) {
        this.konguSubscriptionItems = konguSubscriptionItems;
    }

    public List<KonguSubscriptionItem> kongugetSubscriptionItems() {
        return konguSubscriptionItems;
    }
}
