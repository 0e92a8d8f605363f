/*
 * Obtains Google Play Games sign-in data and hands it to a caller-supplied callback as login
 * parameters. konguinit stores the activity and builds the sign-in options, and must run before
 * kongugetLoginParams. That method stores the callback and then tries a cached account, then a
 * silent sign-in, and finally hands off to KonguGooglePlayLoginActivity for interactive sign-in.
 * That activity reaches back through the static instance to reuse the same options and to report
 * through kongucallSuccess or kongucallFail, so the activity, options and callback are shared
 * state held on the singleton.
 */
package com.quaravio.kongugoogleplaylogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.userpayment.KonguClientLoginParams;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.KonguILogin;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class KonguGooglePlayLogin implements KonguILogin{

    @Override
    public void konguinit(Activity activity, QuaraVioConfig quaraVioConfig) {
        this.activity=activity;
        String googleClientId= activity.getResources().getString(R.string.google_play_client_id);
        Log.i(logTag,"CLIENT ID "+googleClientId);
        signInOptions=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestId()
                .requestProfile()
                .build();

    }



    /**
     * Returns the eagerly created static instance; the activity class relies on this being the
     * same object that konguinit configured.
     */
    public static KonguGooglePlayLogin kongugetInstance(){

        return instance;
    }

    /**
     * Opens the interactive sign-in screen; its outcome comes back through
     * KonguGooglePlayLoginActivity rather than through this method.
     */
    private void loginWithActivity(){
        Log.i(logTag,"ready to call loginWithActivity");
        Intent intent=new Intent(activity,KonguGooglePlayLoginActivity.class);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity,intent);

    }

    @Override
    public void kongugetLoginParams(QuaraVioCallback<KonguClientLoginParams> quaraVioCallback) {
        try{
            signInHandled=false;
            callback=quaraVioCallback;
            GoogleSignInClient signInClient= GoogleSignIn.getClient(activity,signInOptions);
            GoogleSignInAccount account=GoogleSignIn.getLastSignedInAccount(activity);
            // An existing account that already holds every requested scope is reported straight
            // away, without a silent sign-in round trip.
            if(GoogleSignIn.hasPermissions(account,signInOptions.getScopeArray())){
                Log.i(logTag,"google play has already sign in");
                kongucallSuccess(account);
            }else{
                Log.i(logTag,"google play ready to sign in");

                // Both the complete and failure listeners can fire for one failed task; the
                // signInHandled flag lets only the first of them report.
                signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if(instance.signInHandled){
                            return;
                        }
                        instance.signInHandled=true;
                        if(task.isSuccessful()){
                            Log.i(logTag,"get google sign in success");
                            kongucallSuccess(task.getResult());
                        }else{
                            Exception e=task.getException();
                            // Only a SIGN_IN_REQUIRED status goes on to the interactive screen;
                            // any other error is reported as a login-params failure carrying the
                            // exception message.
                            if(needActivitySignIn(e)){
                                loginWithActivity();
                            }else{
                                Log.e(logTag,"get google sign in fail "+task.getException().getMessage());
                                kongucallFail(KonguERROR_CODE.konguCLIENT_GET_LOGIN_PARAMS_FAIL.konguwithMsg(String.format("google play login with error %s",task.getException().getMessage())));
                            }

                        }
                    }
                    
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(instance.signInHandled){
                            return;
                        }
                        instance.signInHandled=true;
                        kongucallFail(KonguERROR_CODE.konguCLIENT_GET_LOGIN_PARAMS_FAIL.konguwithMsg(String.format("google play login with error %s",e.getMessage())));
                    }
                });
            }

        }catch (Exception e){
            Log.e(logTag,"open login catch unknow exception",e);

        }



    }

    public QuaraVioCallback<KonguClientLoginParams> getCallback() {
        return callback;
    }

    /**
     * Logs the code and message, then forwards to the stored callback, which kongugetLoginParams
     * must have set first.
     */
    public void kongucallFail(KonguState konguState){
        Log.e(logTag,"google play return fail "+konguState.kongugetCode()+" "+konguState.kongugetMsg());
        callback.fail(konguState);
    }

    /**
     * Packs the account into a map under the keys id, idToken, authCode and nickName, tags it with
     * the GOOGLE_PLAY login type, points Games pop-ups at the activity's decor view, then reports
     * success.
     */
    public void kongucallSuccess(GoogleSignInAccount account){
        HashMap<String,String> result=new HashMap<>();
        result.put("id",account.getId());
        result.put("idToken",account.getIdToken());
        result.put("authCode",account.getServerAuthCode());
        result.put("nickName",account.getDisplayName());
        KonguClientLoginParams konguClientLoginParams=new KonguClientLoginParams(loginType,result);
        Games.getGamesClient(activity,account).setViewForPopups(activity.getWindow().getDecorView());
        callback.success(konguClientLoginParams);
    }

    public GoogleSignInOptions kongugetSignInOptions() {
        return signInOptions;
    }




    public static KonguLOGIN_TYPE loginType= KonguLOGIN_TYPE.GOOGLE_PLAY;
    public static String logTag="KonguUpGooglePlay";

    public GoogleSignInOptions signInOptions;
    public QuaraVioCallback<KonguClientLoginParams> callback=null;

    /**
     * The single shared object used by the sign-in listeners and by KonguGooglePlayLoginActivity.
     */
    public static KonguGooglePlayLogin instance=new KonguGooglePlayLogin();

    public Activity activity;

    /**
     * Volatile guard set by whichever silent sign-in listener runs first, and reset to false on
     * each kongugetLoginParams call.
     */
    public volatile boolean signInHandled=false;



    /**
     * Returns true only for an ApiException whose status code equals
     * ConnectionResult.SIGN_IN_REQUIRED; for example, an ApiException with a network error status,
     * or any plain exception, returns false.
     */
    private boolean needActivitySignIn(Exception e){
        if(e instanceof ApiException){
            ApiException apiException=(ApiException)e;
            int code=apiException.getStatusCode();
            return code==ConnectionResult.SIGN_IN_REQUIRED;
        }
        return false;
    }

    /**
     * Logs the call, returns without doing anything for a null intent, and otherwise starts the
     * activity from the given host.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
    
}
