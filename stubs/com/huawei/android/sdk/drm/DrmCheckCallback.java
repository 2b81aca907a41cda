package com.huawei.android.sdk.drm;

/**
 * Stand-in for the licence check's callback: the result of {@link Drm#check}.
 */
public interface DrmCheckCallback {
    /**
     * Never called by the Drm in this stub.
     */
    void onCheckSuccess();

    void onCheckFailed();
}
