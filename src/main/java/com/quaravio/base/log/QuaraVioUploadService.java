/*
 * Holds one process-wide QuaraVioUploader and forwards uid and log calls to it. Until
 * kongusetUploader supplies one, uid calls are dropped and kongulog returns false.
 */
package com.quaravio.base.log;

import java.util.Map;

public class QuaraVioUploadService {
    public static QuaraVioUploader instance = null;


    public static void kongusetUid(String uid) {
        if (instance != null) {
            instance.setUid(uid);
        }
    }

    public static boolean kongulog(String type,Map<String,String> params){
        if(instance!=null){
            return instance.log(type,params);
        }
        return  false;
    }





    /**
     * This replaces any earlier uploader, and passing null turns forwarding off again.
     */
    public static void kongusetUploader(QuaraVioUploader uploader){
        instance = uploader;
    }

}
