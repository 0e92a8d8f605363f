/*
 * A backend implements this contract to receive event logs and the user id.
 */
package com.quaravio.base.log;

import java.util.Map;

public interface QuaraVioUploader {
    boolean log(String type, Map<String, String> params);

    void setUid(String uid);

}
