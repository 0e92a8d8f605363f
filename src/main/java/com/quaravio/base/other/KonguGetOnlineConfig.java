/*
 * KonguOnlineConfig invokes this callback with a fetch outcome.
 */
package com.quaravio.base.other;

public interface KonguGetOnlineConfig {
    void complete(KonguOnlineConfigResult result);
}
