package com.huawei.android.sdk.drm;

import android.app.Activity;

/**
 * Stand-in for the store's licence check, which is not served: it never grants a licence and
 * always reports a failed check.
 */
public final class Drm {

    public static void check(Activity activity, String packageName, String appId, String publicKey,
            DrmCheckCallback callback) {
        // Fails at once, inside check itself, whatever the arguments.
        callback.onCheckFailed();
    }
}
