/*
 * Works through the shared set of game order ids by asking the server to consume them, one request
 * per message, on its own looper thread. ConsumeItemThread must run first, because it creates the
 * handler, opens the Room database and seeds the set from stored orders. Each success removes the
 * id from both the set and the database, then posts the next message. A failure reposts after five
 * seconds, and an empty set ends the chain until a new message is sent.
 */
package com.quaravio.konguuserpayment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.konguuserpayment.bean.KonguConsumeRead;
import com.quaravio.konguuserpayment.bean.KonguConsumeResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;
import com.quaravio.konguuserpayment.services.local.GameOrderDatabase;

public class ConsumeItemHandler extends Handler {
    public static ConsumeItemHandler instance;
    public static String logTag = KonguUserPaymentSDK.logTag + " ConsumeItemHandler";

    public ConsumeItemHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        // -1 marks "nothing to consume". The id is read under the class lock shared with
        // QueryItemHandler and the loader thread, and the lock is released before the network
        // call.
        long gameOrderId = -1L;
        synchronized (ConsumedOrderIds.class) {
            if(ConsumedOrderIds.gameOrderIds.size() > 0) {
                gameOrderId = ConsumedOrderIds.gameOrderIds.iterator().next();
            }
        }

        // Ids of zero or below are treated the same as an empty set.
        if (gameOrderId > 0L) {
            Log.i(logTag, "start to consume item " + gameOrderId);
            ServerCaller caller = new ServerCaller<>();
            ServerCaller.ServerResult result = caller.requestSync(true, "/api/pay/sdkConsume", new KonguConsumeRead(gameOrderId), new KonguResponseParser() {
                public KonguConsumeResult parse(JsonElement jsonElement) {
                    return (KonguConsumeResult) new Gson().fromJson(jsonElement, KonguConsumeResult.class);
                }
            });
            // Code 0 means success. Removing the id from memory and from disk stops the order
            // being replayed after a restart, because the thread reloads the set from the
            // database.
            if (result.state.kongugetCode() == 0) {
                synchronized (ConsumedOrderIds.class) {
                    ConsumedOrderIds.gameOrderIds.remove(gameOrderId);
                    GameOrderDatabase.instance.gameOrderDao().deleteByGameOrderId(gameOrderId);
                }
                Log.i(logTag, "ConsumeItemHandler consume SUCCESS " + gameOrderId);
                // An empty message is enough to process the next id, since handleMessage never
                // reads the message contents.
                this.sendMessage(new Message());
            } else {
                Log.e(logTag, "ConsumeItemHandler consume with error " + gameOrderId + " :" + result.state.kongugetCode() + " " + result.state.kongugetMsg() + " and try later");
                // The id stays in the set, so the retry five seconds later takes the first id the
                // set yields again.
                this.sendMessageDelayed(new Message(), 5000L);
            }
        } else {
            Log.i(logTag, "find no unconsume item and exit");
        }
        super.handleMessage(msg);
    }

    /**
     * Must be started before PaymentManager.onLoginSuccess runs, because that method posts to
     * ConsumeItemHandler.instance.
     */
    public static class ConsumeItemThread extends Thread {
        public Activity activity;

        public ConsumeItemThread(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // prepare must come before the handler is built so the handler binds to this thread's
            // looper. loop then blocks and dispatches messages for the life of the thread.
            Looper.prepare();
            ConsumeItemHandler.instance = new ConsumeItemHandler(Looper.myLooper());
            // Without an activity, the database and the set are left as they are.
            if (activity != null) {
                // fallbackToDestructiveMigration drops and recreates the tables when the schema
                // version changes without a migration, which discards stored pending orders.
                GameOrderDatabase.instance = (GameOrderDatabase) Room.databaseBuilder(activity.getApplicationContext(), GameOrderDatabase.class, "quaravio-gameorder-db").fallbackToDestructiveMigration().build();
                synchronized (ConsumedOrderIds.class) {
                    for (GameOrder o : GameOrderDatabase.instance.gameOrderDao().getAll()) {
                        ConsumedOrderIds.gameOrderIds.add(o.gameOrderId);
                    }
                }
            }

            Looper.loop();
        }
    }
}
