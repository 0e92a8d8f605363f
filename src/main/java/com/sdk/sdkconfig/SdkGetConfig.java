package com.sdk.sdkconfig;

import android.content.Context;

import com.sdk.getsdkconfig.R;

//facebook配置获取
public class SdkGetConfig {
    /**
     * The value comes from the facebook_pro_id string resource of the build.
     */
    public static String getProId(Context context) {
        return context.getResources().getString(R.string.facebook_pro_id);
    }
}
