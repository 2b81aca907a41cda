/*
 * Robolectric tests for the background pieces. They cover ServiceCopy turning new clips into
 * operation 100 starts, and the start styles that switch clipboard watching. They also cover the
 * keep-alive binder and rebinding, ServiceAccessibility opening TextAnalysis on a repeated click,
 * and boot and job start-up of both services. Results are read from what the application shadow
 * recorded as started, not by running the started components.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private static final String TEXT = "长按复制这一段文字";
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        // Class names of all services started so far, in start order.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * A click event whose text list holds one string, as ServiceAccessibility receives it.
     */
    private static AccessibilityEvent clickOn(String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        event.getText().add(text);
        return event;
    }

    /** Copies text and gives the intent that the copy sent, or null. */
    private Intent copy(ClipboardManager clipboard) {
        // Clearing first makes the result the service started by this copy alone, or null when the
        // copy starts none.
        shadowOf(app).clearStartedServices();
        clipboard.setPrimaryClip(ClipData.newPlainText("", TEXT));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aNewClipPopsTheBubbleOnlyWithPermissionSettingAndWatching() {
        // Creating ServiceCopy sets up its clipboard watching; all three conditions are then met.
        Robolectric.buildService(ServiceCopy.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ShadowSettings.setCanDrawOverlays(true);
        SettingsStore.from(app).put("setting_copy", "yes");
        Intent bubble = copy(clipboard);
        // A new clip starts FloatingWindowService with the clip text as copyValue and operation
        // 100.
        assertEquals(FloatingWindowService.class.getName(), bubble.getComponent().getClassName());
        assertEquals(TEXT, bubble.getStringExtra("copyValue"));
        assertEquals(100, bubble.getIntExtra("operation", 0));
        // With a network available, the bubble is told to split in the cloud, style 0.
        assertEquals(0, bubble.getIntExtra("split_style", -1));
        // With no active network, the next copy asks for style 1, the IK analyzer.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1, copy(clipboard).getIntExtra("split_style", -1));
        // Clearing the clip starts nothing.
        clipboard.clearPrimaryClip();
        assertNull(shadowOf(app).getNextStartedService());

        // Each condition is then turned off alone, and each blocks the bubble: watching off,
        // setting_copy "no", or no overlay permission.
        MyApplication.monitoringEnabled = false;
        assertNull(copy(clipboard));
        MyApplication.monitoringEnabled = true;
        SettingsStore.from(app).put("setting_copy", "no");
        assertNull(copy(clipboard));
        SettingsStore.from(app).put("setting_copy", "yes");
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(copy(clipboard));
    }

    @Test
    public void startStylesSetWatchingAndMainBindsTheFloatingService() {
        ServiceCopy service = Robolectric.buildService(ServiceCopy.class).create().get();
        // Only cannot_copy turns watching off; can_copy, floating and main turn it on.
        String[] styles = {"cannot_copy", "can_copy", "cannot_copy", "floating", "cannot_copy", "main"};
        boolean[] watching = {false, true, false, true, false, true};
        for (int i = 0; i < styles.length; i++) {
            service.onStartCommand(new Intent().putExtra("start_style", styles[i]), 0, i);
            assertEquals(styles[i], watching[i], MyApplication.monitoringEnabled);
        }
        // Only main binds FloatingWindowService, so one connection is recorded.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void keepAliveBinderTakesCodeOneAndALostBindingRestartsAndRebinds() throws Exception {
        IBinder binder = Robolectric.buildService(FloatingWindowService.class).create().get().onBind(new Intent());
        // The binder's local interface for the KeepService descriptor is the IKeepService stub.
        assertTrue(binder.queryLocalInterface("com.wy.copy.huawei.KeepService") instanceof IKeepService);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Arguments follow the descriptor token in declaration order; the boolean travels as an
        // int, 1 for true.
        data.writeInterfaceToken("com.wy.copy.huawei.KeepService");
        data.writeInt(1);
        data.writeLong(2L);
        data.writeInt(1);
        data.writeFloat(3f);
        data.writeDouble(4d);
        data.writeString("keep");
        // Code 1 is accepted and the reply carries no exception, even though the method does
        // nothing.
        assertTrue(binder.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();

        ServiceAccessibility service = Robolectric.buildService(ServiceAccessibility.class).create().get();
        // main binds FloatingWindowService. Losing that binding must restart ServiceAccessibility
        // and bind again with the same connection, so the shadow lists that connection twice.
        service.onStartCommand(new Intent().putExtra("start_style", "main"), 0, 1);
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        shadowOf(app).clearStartedServices();
        connection.onServiceDisconnected(new ComponentName(app, FloatingWindowService.class));
        assertEquals(ServiceAccessibility.class.getName(), startedServices().get(0));
        assertEquals(Arrays.asList(connection, connection), shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void sameTextClickedTwiceWithinASecondOpensTextAnalysisAndPausesWatching() {
        SettingsStore.from(app).put("setting_copy", "yes");
        ServiceAccessibility service = Robolectric.buildService(ServiceAccessibility.class).create().get();
        service.onServiceConnected();
        // The same text clicked twice in quick succession opens TextAnalysis with the event's text
        // list, which toString wraps in brackets. The last service started carries cannot_copy.
        service.onAccessibilityEvent(clickOn(TEXT));
        service.onAccessibilityEvent(clickOn(TEXT));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TextAnalysis.class.getName(), opened.getComponent().getClassName());
        assertEquals("[" + TEXT + "]", opened.getStringExtra(Intent.EXTRA_TEXT));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals("cannot_copy", started.get(started.size() - 1).getStringExtra("start_style"));
    }

    @Test
    public void otherClicksOpenNothing() throws InterruptedException {
        SettingsStore.from(app).put("setting_copy", "yes");
        ServiceAccessibility service = Robolectric.buildService(ServiceAccessibility.class).create().get();
        // A different second text forms no pair, and with setting_copy at "no" the repeat of TEXT
        // opens nothing.
        service.onAccessibilityEvent(clickOn(TEXT));
        service.onAccessibilityEvent(clickOn("另一段不同的文字"));
        SettingsStore.from(app).put("setting_copy", "no");
        service.onAccessibilityEvent(clickOn(TEXT));
        SettingsStore.from(app).put("setting_copy", "yes");
        for (String text : new String[] {"短文字", "12.5MB, 下载中", TEXT}) {
            // Each 1.1 s sleep puts more than a second between groups. A short text and a
            // size-and-progress text each clicked twice still open nothing, and TEXT is clicked
            // only once.
            Thread.sleep(1100);
            service.onAccessibilityEvent(clickOn(text));
            if (!text.equals(TEXT)) {
                service.onAccessibilityEvent(clickOn(text));
            }
        }
        // A last TEXT click more than a second after the previous one opens nothing either.
        Thread.sleep(1100);
        service.onAccessibilityEvent(clickOn(TEXT));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsBothServices() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs; ServiceAccessibility must
        // start before ServiceCopy.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ServiceAccessibility.class.getName(), ServiceCopy.class.getName()), startedServices());
    }

    @Test
    public void jobScheduledAtAppStartStartsBothServices() {
        // Creating the application has already scheduled the job, and its service is
        // ScheduleService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(ScheduleService.class.getName(), job.getService().getClassName());
        shadowOf(app).clearStartedServices();
        // onStartJob returns false, meaning no work is left running, after starting both services
        // in the same order as at boot.
        assertFalse(Robolectric.buildService(ScheduleService.class).create().get().onStartJob(null));
        assertEquals(Arrays.asList(ServiceAccessibility.class.getName(), ServiceCopy.class.getName()), startedServices());
    }
}
