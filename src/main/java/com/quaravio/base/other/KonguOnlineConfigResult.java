/*
 * Outcome passed to KonguGetOnlineConfig. On failure isSuccess is false and data is null. On
 * success data is the fetched list, which may itself be null.
 */
package com.quaravio.base.other;

import java.util.List;

public class KonguOnlineConfigResult {
    public boolean isSuccess ;
    public List<KonguOnlineParamPair> data;

    public KonguOnlineConfigResult(boolean isSuccess, List<KonguOnlineParamPair> data){
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public List<KonguOnlineParamPair> kongugetData() {
        return data;
    }

    public boolean konguisSuccess() {
        return isSuccess;
    }
}
