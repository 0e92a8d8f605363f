/*
 * Wraps the list of unconsumed purchases and reduces it to one number.
 */
package com.quaravio.base.userpayment;

import java.util.ArrayList;
import java.util.List;

public class KonguPurchaseItems {
    public List<KonguUnconsumeItem> unconsumeItems;

    public KonguPurchaseItems(List<KonguUnconsumeItem> unconsumeItemList) {
        unconsumeItems = unconsumeItemList;
    }

    /**
     * Starts with an empty ArrayList, so kongutoHashValue returns 0 instead of failing.
     */
    public static KonguPurchaseItems kongunewOne() {
        return new KonguPurchaseItems(new ArrayList<KonguUnconsumeItem>());
    }

    public List<KonguUnconsumeItem> kongugetUnconsumeItems() {
        return unconsumeItems;
    }


    /**
     * This sum ignores order and wraps silently on long overflow. Different sets can give the same
     * value: ids 1 and 4 give 5, and so do ids 2 and 3.
     */
    public long kongutoHashValue() {

        long sum = 0;

        for(KonguUnconsumeItem item : unconsumeItems){

            sum+= item.gameOrderId;
        }

        return sum;
    }
}
