/*
 * Callback that KonguBaseAttribution calls with the attribution result it has received.
 */
package com.quaravio.base.attribution;

public interface KonguAttributionCallback {
    /**
     * 获取归因值
     * */
    public void getAttribution(KonguAttributionInfo info);
}
