/*
 * Shows the interactive Google sign-in screen for the login class and relays the outcome back to
 * it. onStart builds a client from the singleton's options and launches the sign-in intent for a
 * result. onActivityResult parses that result, reports success with the account or failure with
 * the status code and message through the singleton, and then finishes itself.
 */
package com.quaravio.kongugoogleplaylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.safedk.android.utils.Logger;

public class KonguGooglePlayLoginActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(KonguGooglePlayLogin.logTag,String.format("into result %d:%d",requestCode,resultCode));
        GoogleSignInResult result= Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if(result.isSuccess()){
            GoogleSignInAccount account=result.getSignInAccount();
            KonguGooglePlayLogin.kongugetInstance().kongucallSuccess(account);
        }else{
            int code=result.getStatus().getStatusCode();
            String msg=result.getStatus().getStatusMessage();
            Log.i(KonguGooglePlayLogin.logTag,String.format("result %d:%s",code,msg));
            KonguGooglePlayLogin.kongugetInstance().kongucallFail(KonguERROR_CODE.konguCLIENT_GET_LOGIN_PARAMS_FAIL.konguwithMsg(String.format("google play login fail %d %s", code,msg)));
        }


        finish();
    }

    @Override
    public void onStart(){
        super.onStart();
        GoogleSignInClient googleSignClient= GoogleSignIn.getClient(this,KonguGooglePlayLogin.kongugetInstance().kongugetSignInOptions());
        Intent intent=googleSignClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(this,intent,783274682);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kongu_s_d_k_google_play_login);
    }

    /**
     * Logs the call, returns without doing anything for a null intent, and otherwise starts the
     * intent for a result with the given request code, which comes back through onActivityResult.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
    
}
