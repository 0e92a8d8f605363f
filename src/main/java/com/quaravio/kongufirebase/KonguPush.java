/*
 * Requests the Firebase Cloud Messaging registration token once at startup. When the token
 * arrives, it is sent to the upload service as an init_push event with a single token field. A
 * failed request is only logged and is not retried.
 */
package com.quaravio.kongufirebase;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quaravio.base.log.QuaraVioUploadService;

import java.util.HashMap;

/**
 * 获取firebase推送token并上传
 */
public class KonguPush {

    public static KonguPush instance = new KonguPush();


    public void konguinit(final Activity activity) {
        Log.i("KonguFirebasePush", "ready to init QuaraVioPush");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("KonguFirebasePush", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // Log and upload
                        Log.i("KonguFirebasePush", "token is " + token + " and upload");
                        // The token is uploaded after every successful request, even when it is
                        // the same as the one from an earlier launch.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("token", token);
                        QuaraVioUploadService.kongulog("init_push", map);

                    }
                });
    }

}
