/*
 * Checks MainActivity through Robolectric: what it does on creation, what each switch and button
 * starts, the overlay-permission flow, and how it handles text and images sent to it with
 * ACTION_SEND. Most tests open the activity through open(), which grants overlay drawing first.
 * Settings are read back through SettingsStore.from(app). Started activities, services, permission
 * requests and toasts are read from Robolectric's shadows.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application, used for the started services, the package manager, the content
     * resolver and SettingsStore.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        // Granting overlay drawing before setup keeps the permission dialog away; the overlay test
        // turns the grant off to get that dialog.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the view with the given id and returns the next activity started from it, or null if
     * there is none; each call takes that entry off the shadow's queue.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensBuildsTheAnalyzerAndStartsBothServicesAsMain() {
        // The analyzer is a static field, so it is cleared first, and the started-services list is
        // emptied first; otherwise an earlier test's run could satisfy these assertions.
        MyApplication.textAnalyzer = null;
        shadowOf(app).clearStartedServices();
        open();
        assertNotNull(MyApplication.textAnalyzer);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Order matters: ServiceCopy starts before FloatingWindowService, and both carry
        // start_style=main.
        assertEquals(ServiceCopy.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(FloatingWindowService.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("main", started.get(0).getStringExtra("start_style"));
        assertEquals("main", started.get(1).getStringExtra("start_style"));
    }

    @Test
    public void copySwitchStoresTheSettingWithItsToast() {
        MainActivity activity = open();
        // setChecked alone fires the switch's listener, without a click. The setting is stored as
        // the strings yes and no, and each change has its own toast.
        activity.copySwitch.setChecked(true);
        assertEquals("yes", SettingsStore.from(app).get("setting_copy"));
        assertEquals("服务已启动", ShadowToast.getTextOfLatestToast());
        activity.copySwitch.setChecked(false);
        assertEquals("no", SettingsStore.from(app).get("setting_copy"));
        assertEquals("服务已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPermissionDialogLeadsToTheSystemPageAndTheGrantTurnsCopyingOn() {
        // Overlay drawing is denied before setup, so the activity shows the permission dialog
        // while it is being created.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());

        // With checkActivities(true), Robolectric treats the overlay settings screen as missing
        // because nothing resolves it, and the click must start nothing. With the check off, the
        // same click starts the screen for a result.
        shadowOf(app).checkActivities(true);
        permission.findViewById(R.id.shouquan).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(app).checkActivities(false);
        permission.findViewById(R.id.shouquan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request uses code 10 and a package: URI naming this app. Returning RESULT_CANCELED
        // while drawing is still denied must bring up the toast asking for the grant.
        assertEquals(10, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.wy.copy.huawei", request.intent.getDataString());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("请给予授权，谢谢！", ShadowToast.getTextOfLatestToast());

        // Granting, then pausing and resuming, acts out the return from the settings page. Idling
        // the main looper for 1000 ms lets work posted with a delay of up to a second run before
        // the checks.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The grant is stored as drawoverlay=yes, copying is switched on and a new tip dialog
        // appears; its usetestbtn closes it.
        assertEquals("yes", SettingsStore.from(app).get("drawoverlay"));
        assertEquals("yes", SettingsStore.from(app).get("setting_copy"));
        assertTrue(activity.copySwitch.isChecked());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != permission && tip.isShowing());
        tip.findViewById(R.id.usetestbtn).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void guideAccessibilityAndPermissionGuideButtonsOpenTheirScreens() {
        MainActivity activity = open();
        // The guide is opened with first=no, the repeat-visit mode that GuideAndDialogTest checks.
        Intent guide = clickAndGetStarted(activity, R.id.guide);
        assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("no", guide.getStringExtra("first"));

        // The accessibility button opens the system accessibility settings together with a toast
        // of instructions.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, clickAndGetStarted(activity, R.id.go_otherapp).getAction());
        assertEquals("找到 简复制 > 开启 开关", ShadowToast.getTextOfLatestToast());

        Intent permissionGuide = clickAndGetStarted(activity, R.id.application_guide);
        assertEquals(PermissionGuideActivity.class.getName(), permissionGuide.getComponent().getClassName());
        // The screen is built from the intent that the button sent; the only check is that its
        // content view has a background.
        Activity screen = Robolectric.buildActivity(PermissionGuideActivity.class, permissionGuide).setup().get();
        assertNotNull(shadowOf(screen).getContentView().getBackground());
    }

    @Test
    public void rateButtonOpensTheMarketOrToastsWithoutOne() {
        MainActivity activity = open();
        // Nothing resolves the market URI yet, so with checkActivities(true) the click falls back
        // to the no-market toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.application_comment).performClick();
        assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wy.copy.huawei"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), clickAndGetStarted(activity, R.id.application_comment).getData());
    }

    @Test
    public void shareAppAsksForStorageThenSharesTheImage() {
        MainActivity activity = open();
        activity.findViewById(R.id.main_share).performClick();
        // Sharing first asks for a runtime permission with request code 124, and nothing is shared
        // until the answer arrives.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Calling onRequestPermissionsResult directly plays the user's grant. The activity must
        // then write LatestShare.jpg into its cache directory and start a chooser titled "Share
        // with" whose inner intent streams that file's URI.
        activity.onRequestPermissionsResult(124, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File image = new File(activity.getCacheDir(), "LatestShare.jpg");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharedTextGoesOnToTextAnalysis() {
        // A text/plain ACTION_SEND that launches MainActivity must be passed on to TextAnalysis
        // with the same action, type and text.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "分享的文字");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, analysis.getAction());
        assertEquals("text/plain", analysis.getType());
        assertEquals("分享的文字", analysis.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedImagesAreDecodedAtAReducedSize() throws Exception {
        // Inserting a media-store row gives a content URI, and the row's DATA column gives the
        // file path behind it. The PNG is written to that path, so the file URI and the content
        // URI both reach the same 3200 x 1800 image.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "shared.png");
        Uri content = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor cursor = app.getContentResolver().query(content, null, null, null, null);
        cursor.moveToFirst();
        File image = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
        cursor.close();
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(3200, 1800, BufferedImage.TYPE_INT_RGB), "png", image);

        // Both URI forms must decode to 533 x 300. That keeps the aspect ratio: 1800 / 300 = 6,
        // and 3200 / 6 = 533.3, which is truncated to 533.
        for (Uri shared : new Uri[] {Uri.fromFile(image), content}) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
            assertEquals(533, activity.sharedImage.getWidth());
            assertEquals(300, activity.sharedImage.getHeight());
        }
    }
}
