/*
 * Fills the static installedApps list from the package manager on a background thread that the
 * constructor starts.
 */
package com.wy.copy.huawei;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class AppListLoader {
    public static List<ApplicationInfo> installedApps;
    public Context context;

    public AppListLoader(Context context) {
        this.context = context;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // installedApps stays null until this thread finishes, so a read right after
                // construction can see null.
                AppListLoader.installedApps = AppListLoader.this.context.getPackageManager().getInstalledApplications(0);
            }
        }.start();
    }
}
