/*
 * Contract for a payment method: init it with the activity and shop items, check hasInitFinish,
 * then start a purchase of one item and sku for a profile.
 */
package com.quaravio.konguuserpayment.inter;

import android.app.Activity;

import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.QuaraVioCallback;

/**
 * A payment method (GOOGLE) that sells the shop's items.
 */
public interface KonguIPay {
    boolean hasInitFinish();

    void init(Activity activity, KonguShopItemResult items);

    void startPayment(long profileId, KonguShopItem item, String sku, QuaraVioCallback<KonguStartPaymentResult> callback);
}
