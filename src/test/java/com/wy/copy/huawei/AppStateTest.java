/*
 * Robolectric tests for app-wide state: SettingsStore round trips and its background folder scan,
 * MyApplication's package-name list and copy switch, and AppListLoader filling its static list on
 * a thread.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSurviveANewStoreAndAMissingKeyReadsEmpty() {
        SettingsStore.from(app).put("setting_copy", "yes");
        assertEquals("yes", SettingsStore.from(app).get("setting_copy"));
        assertEquals("", SettingsStore.from(app).get("never_put"));
    }

    @Test
    public void openingAStoreScansItsFilesAndBytes() throws InterruptedException {
        SettingsStore.from(app).put("setting_copy", "yes");
        SettingsStore.from(app).put("drawoverlay", "no!");
        SettingsStore store = SettingsStore.from(app);
        // Polls up to 250 times 20 ms, about five seconds, until the scan thread has counted both
        // files.
        for (int i = 0; i < 250 && store.scanState.fileCount.get() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, store.scanState.fileCount.get());
        // "yes" and "no!" are three bytes each, so the total is 6.
        assertEquals(6, store.scanState.totalSize.get());
        assertEquals(2, store.scanState.modifiedTimes.size());
    }

    @Test
    public void packageNamesRoundTripAsJsonAndAMissingListIsEmpty() {
        // Nothing saved yet reads as an empty list; after saving, the list comes back in the same
        // order.
        assertTrue(MyApplication.loadPackageNames(app).isEmpty());
        MyApplication.savePackageNames(app, Arrays.asList("com.example.a", "com.example.b"));
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), MyApplication.loadPackageNames(app));
    }

    @Test
    public void enableAndDisableCopySetTheSetting() {
        // enableCopy and disableCopy must write "yes" and "no" to setting_copy, read back through
        // a new store.
        MyApplication.enableCopy();
        assertEquals("yes", SettingsStore.from(app).get("setting_copy"));
        MyApplication.disableCopy();
        assertEquals("no", SettingsStore.from(app).get("setting_copy"));
    }

    @Test
    public void appListLoaderFillsTheListOnItsThread() throws InterruptedException {
        // Reset to null so the wait loop ends only once the new loader has filled the list, which
        // must include the app's own package.
        AppListLoader.installedApps = null;
        new AppListLoader(app);
        for (int i = 0; i < 250 && AppListLoader.installedApps == null; i++) {
            Thread.sleep(20);
        }
        boolean found = false;
        for (ApplicationInfo info : AppListLoader.installedApps) {
            found |= info.packageName.equals("com.wy.copy.huawei");
        }
        assertTrue(found);
    }
}
