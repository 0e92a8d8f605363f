/*
 * Registry of optional feature objects keyed by name and read back with a cast. Only the
 * "FacebookShare" key has a typed getter, and it throws ClassCastException if another type is
 * stored there.
 */
package com.quaravio.base.other;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KonguFeatureInstanceMap {
    public static Map<String,Object> instances = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap throws NullPointerException on a null name or feature. Reusing a name
     * replaces the earlier object.
     */
    public static void kongusetInstance(String featureName,Object feature){
        instances.put(featureName,feature);
    }

    public static KonguFacebookShare kongugetFacebookShareInstance(){
        Object obj = instances.get("FacebookShare");
        if(obj!=null){
            return (KonguFacebookShare) obj;
        }

        return null;
    }
}
