/*
 * Ordered list of one-time items in which duplicates are dropped by itemId.
 */
package com.quaravio.base.userpayment;

import java.util.ArrayList;
import java.util.List;

public class KonguOneTimeItemList {
    public List<KonguOneTimeItem> konguOneTimeItems = new ArrayList<>();

    /**
     * Each add is a linear scan, so adding ids a, b, a keeps [a, b]. A stored item with a null
     * itemId makes the equals call throw.
     */
    public void konguaddItem(KonguOneTimeItem konguOneTimeItem){
        for(KonguOneTimeItem item : konguOneTimeItems){
            if(item.itemId.equals(konguOneTimeItem.itemId)){
                return;
            }
        }

        konguOneTimeItems.add(konguOneTimeItem);
    }

}
