/*
 * Wraps the list of server-checked subscriptions in one object for the game. The list is stored as
 * passed, and toString prints it through each item's own toString.
 */
package com.quaravio.base.userpayment;

import java.util.List;

/**
 * The subscriptions handed to the game.
 */
public class KonguSubscriptionData {
    public List<KonguSubscriptionItem> subscriptionItems;

    public KonguSubscriptionData(List<KonguSubscriptionItem> subscriptionItems) {
        this.subscriptionItems = subscriptionItems;
    }

    public List<KonguSubscriptionItem> kongugetSubscriptionItems() {
        return subscriptionItems;
    }

    @Override
    public String toString() {
        return "KonguSubscriptionData{subscriptionItems=" + subscriptionItems + "}";
    }
}
