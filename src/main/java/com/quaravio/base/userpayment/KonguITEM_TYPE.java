/*
 * The constant names are compared as strings with KonguShopItem.itemType, so renaming a constant
 * changes which items match.
 */
package com.quaravio.base.userpayment;

public enum KonguITEM_TYPE {
    consume,
    unconsume,
    subscription
}
