package com.quaravio.base;

import android.app.Activity;

/**
 * An optional module that ModuleFactory creates by class name and starts with the SDK config.
 */
public interface KonguModuleInit {
    void konguinit(Activity activity, QuaraVioConfig config, KonguStaticInfo staticInfo);
}
