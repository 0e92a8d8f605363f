/*
 * One key/value string pair of remote config. The fields are public and may be changed after
 * construction.
 */
package com.quaravio.base.other;

public class KonguOnlineParamPair {
    public String key;
    public String value;

    public KonguOnlineParamPair(String key,String value){
        this.key = key;
        this.value = value;
    }

    public String kongugetKey() {
        return key;
    }

    public String kongugetValue() {
        return value;
    }
}
