/*
 * Starts optional modules by reflection. For each listed name it loads the class, builds it with
 * the no-argument constructor and calls konguinit with the activity, config and static info; names
 * absent from the build are logged and skipped.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.util.Log;

import com.quaravio.base.KonguModuleInit;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguStaticInfo;

public class ModuleFactory {
    /**
     * Modules are started in this order.
     */
    public static String[] moduleClassNames = {
            "com.quaravio.kongufirebase.KonguFirebaseMainKonguModule",
            "com.quaravio.kongufacebook.KonguFacebookKonguThirdUploadLogger",
            "com.quaravio.kongufacebook.KonguFacebookShareImpl",
            "com.quaravio.kongubugly.KonguBugly",
    };

    public static void initModules(Activity activity, QuaraVioConfig config, KonguStaticInfo staticInfo) {
        for (String name : moduleClassNames) {
            try {
                // A class that does not implement KonguModuleInit, or a konguinit that throws, is
                // not caught here and stops the loop.
                Class<?> cls = Class.forName(name);
                Log.d("QuaraVio", "ModelFactory found class with:" + name);
                ((KonguModuleInit) cls.newInstance()).konguinit(activity, config, staticInfo);
            } catch (ClassNotFoundException error) {
                Log.d("QuaraVio", "ModelFactory not found class with:" + name);
            } catch (IllegalAccessException error2) {
                Log.e("QuaraVio", "ModelFactory catch IllegalAccessException with:" + name);
            } catch (InstantiationException error3) {
                Log.e("QuaraVio", "ModelFactory catch InstantiationException with:" + name);
            }
        }
    }
}
