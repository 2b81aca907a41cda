/*
 * Entry activity that runs a DRM check and routes on the first_open preference. Once that flag is
 * set, it shows the splash layout and opens MainActivity after a delay; otherwise it opens the
 * welcome guide. A failed check only finishes the activity. The guide sets the flag and starts
 * this activity again, so a first run passes through here twice.
 */
package com.wy.copy.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.sdk.drm.Drm;
import com.huawei.android.sdk.drm.DrmCheckCallback;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeGuideActivity.setImmersiveMode(getWindow());

        // DRM 校验通过后进入引导页或主界面，失败则直接退出
        Drm.check(this, getPackageName(), "YOUR_APP_ID", "YOUR_DRM_PUBLIC_KEY", new DrmCheckListener());

    }

    /**
     * Finishing right after the start keeps back from returning to the splash.
     */
    private void openMainSetting() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class DrmCheckListener implements DrmCheckCallback {
        @Override
        public void onCheckSuccess() {
            SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
            // The flag defaults to false, so a fresh install goes to the guide;
            // WelcomeGuideActivity saves it as true.
            boolean isFirst = sharedPreferences.getBoolean("first_open", false);
            if (isFirst) {
                setContentView(R.layout.activity_splash);

                // The splash layout stays up for 2000 ms before the settings screen opens, unless it
                // was closed by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            openMainSetting();
                    }
                }, 2000);

            } else {
                // The guide is started and this activity closed; the guide later starts
                // SplashActivity again.
                Intent intent = new Intent(SplashActivity.this, WelcomeGuideActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }

        @Override
        public void onCheckFailed() {
            SplashActivity.this.finish();
        }
    }

}
