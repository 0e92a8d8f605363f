/*
 * Polls the server on its own looper thread for purchases not yet consumed and reports them to a
 * static listener. startQuerying schedules six queries: the first after 100 ms, then gaps of 3, 5,
 * 10, 30 and 60 seconds, and each call resets that schedule. Each reply is filtered against
 * ConsumedOrderIds so orders already queued for consumption are not reported again. The filtered
 * list is then hashed and passed to the listener only when the hash differs from the last accepted
 * list and the list is non-empty. All session state is static and read from other threads.
 */
package com.quaravio.konguuserpayment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.base.userpayment.KonguIPurchaseItemsListener;
import com.quaravio.base.userpayment.KonguOneTimeItemList;
import com.quaravio.base.userpayment.KonguPurchaseItems;
import com.quaravio.base.userpayment.KonguUnconsumeItem;
import com.quaravio.konguuserpayment.bean.KonguNullBodyRead;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

import java.util.ArrayList;

public class QueryItemHandler extends Handler {
    public static QueryItemHandler queryHandler;
    public static KonguIPurchaseItemsListener purchaseItemsListener;
    public static KonguPurchaseItems purchaseItems;
    /**
     * Hash of the last accepted list, compared with each reply to skip unchanged results. It
     * starts as the hash of KonguPurchaseItems.kongunewOne().
     */
    public static long purchaseItemsHash;
    /**
     * volatile because startQuerying reads it on other threads while handleMessage writes it on
     * the looper thread.
     */
    public static volatile boolean queryRunning;
    public static KonguOneTimeItemList oneTimeItemList;
    /**
     * Stays true until notifyOneTimeItems has delivered the list once.
     */
    public static boolean oneTimeItemsPending;
    /**
     * retryDelays[i] is the wait in milliseconds before the next query. With maxRetries of 5,
     * index 5 (60000) is the last delay used.
     */
    public final int[] retryDelays = new int[]{100, 3000, 5000, 10000, 30000, 60000};
    public int retryIndex = 0;
    public int maxRetries = 5;
    static {
        purchaseItems = KonguPurchaseItems.kongunewOne();
        purchaseItemsHash = purchaseItems.kongutoHashValue();
        queryRunning = false;
        oneTimeItemList = new KonguOneTimeItemList();
        oneTimeItemsPending = true;
    }

    public QueryItemHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        ServerCaller caller = new ServerCaller<>();
        // Marks a request as in flight so startQuerying does not schedule a second chain. It is
        // cleared after the reply, whatever the outcome.
        queryRunning = true;
        ServerCaller.ServerResult serverResult = caller.requestSync(true, "/api/pay/getUncomsueItem", new KonguNullBodyRead(), new KonguResponseParser() {
            public KonguPurchaseItems parse(JsonElement jsonElement) {
                Log.i(KonguUserPaymentSDK.logTag, "parse ResponseParser " + jsonElement.toString());
                return new Gson().fromJson(jsonElement, KonguPurchaseItems.class);
            }
        });
        if (serverResult.state.kongugetCode() == 0) {
            KonguPurchaseItems serverPurchaseItems = (KonguPurchaseItems) serverResult.data;
            if (serverPurchaseItems == null) {
                Log.d(KonguUserPaymentSDK.logTag, "setResult: serverResult is null");
            } else if (serverPurchaseItems.kongugetUnconsumeItems() == null) {
                String unconsumeItems;
                if (serverPurchaseItems.kongugetUnconsumeItems() == null) {
                    unconsumeItems = "null";
                } else {
                    unconsumeItems = "not null";
                }

                Log.e(KonguUserPaymentSDK.logTag, "setResult: serverResult is not null, unconsume items list: " + unconsumeItems);
            } else {
                ArrayList<KonguUnconsumeItem> realUnconsumeItems = new ArrayList();
                for (KonguUnconsumeItem item : serverPurchaseItems.kongugetUnconsumeItems()) {
                    boolean isSending;
                    // Same lock as ConsumeItemHandler, which removes ids from this set after a
                    // successful consume.
                    synchronized (ConsumedOrderIds.class) {
                        isSending = ConsumedOrderIds.gameOrderIds.contains(item.kongugetGameOrderId());
                    }
                    // orders already queued for consumption are not reported again
                    if (isSending) {
                        Log.e(KonguUserPaymentSDK.logTag, "find item " + item.kongugetGameOrderId() + " has consume in database and send to ConsumeItemHandler ");
                        continue;
                    }
                    realUnconsumeItems.add(item);
                }

                boolean differ = true;

                KonguPurchaseItems newItems = new KonguPurchaseItems(realUnconsumeItems);
                // Unchanged lists are dropped, so each distinct list reaches the listener once. A
                // list that shrinks to empty is still stored, but notifyPurchaseItems stays
                // silent.
                if (newItems.kongutoHashValue() == purchaseItemsHash) {
                    differ = false;
                }

                if (differ) {
                    purchaseItems = newItems;
                    purchaseItemsHash = newItems.kongutoHashValue();
                    notifyPurchaseItems();
                }
            }

            Log.i(KonguUserPaymentSDK.logTag, "QueryItemHandler GetUnconsumeItems SUCCESS " + purchaseItems.kongugetUnconsumeItems().size());
        } else {
            Log.e(KonguUserPaymentSDK.logTag, "QueryItemHandler GetUnconsumeItems with error " + serverResult.state.kongugetCode() + " " + serverResult.state.kongugetMsg());
        }

        queryRunning = false;
        // Reschedules after both success and failure. Trace: the first run moves retryIndex 0→1
        // and waits 3000, and so on until the fifth run moves 4→5 and waits 60000; the sixth run
        // stops.
        if (retryIndex < maxRetries) {
            retryIndex++;
            Log.i(KonguUserPaymentSDK.logTag, "QueryItemHandler would call in  " + retryDelays[retryIndex]);
            sendEmptyMessageDelayed(20, retryDelays[retryIndex]);
        } else {
            Log.i(KonguUserPaymentSDK.logTag, "QueryItemHandler has up to end call");
        }

        super.handleMessage(msg);
    }

    /**
     * Delivers only when a listener is set and the list is non-empty. Otherwise nothing is
     * delivered and nothing is queued for later.
     */
    public static void notifyPurchaseItems() {
        if (purchaseItemsListener != null && purchaseItems != null && purchaseItems.kongugetUnconsumeItems().size() > 0) {
            purchaseItemsListener.getPurchaseItems(purchaseItems);
        }

    }

    /**
     * Resetting retryIndex first means a call made during a running query still restarts the delay
     * sequence, and the running handleMessage continues it from index 0.
     */
    public void startQuerying() {
        retryIndex = 0;
        if (queryRunning) {
            Log.d(KonguUserPaymentSDK.logTag, "QueryItemHandler is calling and skip send msg ");
        } else {
            // Removing any pending message 20 keeps a single scheduled chain; the first query runs
            // after retryDelays[0], which is 100 ms.
            removeMessages(20);
            sendEmptyMessageDelayed(20, retryDelays[retryIndex]);
            Log.d(KonguUserPaymentSDK.logTag, "QueryItemHandler onStart ");
        }

    }

    /**
     * The pending flag is cleared after the first delivery. Without a listener, the list stays
     * pending for a later call.
     */
    public void notifyOneTimeItems() {
        if (purchaseItemsListener != null && oneTimeItemsPending) {
            Log.d(KonguUserPaymentSDK.logTag, "ready to call callOneTimeItems with [" + oneTimeItemList.toString() + "]");
            purchaseItemsListener.getOneTimeItems(oneTimeItemList);
            oneTimeItemsPending = false;
        }

    }

    /**
     * Must start before startQuerying is reached, because queryHandler is created here and bound
     * to this thread's looper.
     */
    public static class QueryItemThread extends Thread {
        public void run() {
            Looper.prepare();
            queryHandler = new QueryItemHandler(Looper.myLooper());
            Looper.loop();
        }
    }
}
