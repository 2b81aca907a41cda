/*
 * Robolectric tests for FloatingWindowService: the bubble after a copy, the panel reached through
 * TextAnalysis, and the three split modes with a local SplitServer for the cloud. They also cover
 * picking cells, the copy, search, share and close buttons, and dragging. Windows are read from
 * the shadow of the static windowManager, and every service start is driven by hand with the
 * recorded intents.
 */
package com.wy.copy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.SplitServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {
    private static final String TEXT = "我爱北京天安门";
    /**
     * IK and the test server both split TEXT into WORDS; character mode gives CHARS.
     */
    private static final List<String> WORDS = Arrays.asList("我", "爱", "北京", "天安门");
    private static final List<String> CHARS = Arrays.asList("我", "爱", "北", "京", "天", "安", "门");
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the panel the way TextAnalysis does, in the given mode. */
    private FloatingWindowService panel(int style) {
        // Operation 101 reads no split_style, so the mode goes into the static field before the
        // service is built and started.
        FloatingWindowService.splitStyle = style;
        Intent intent = new Intent().putExtra("copyValue", TEXT).putExtra("operation", 101);
        return Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1).get();
    }

    private static List<View> windows() {
        // The views currently added through the service's window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(FloatingWindowService.windowManager)).getViews();
    }

    private static List<String> cells(FloatingWindowService service) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < service.autoLinear.getChildCount(); i++) {
            texts.add(((TextView) service.autoLinear.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void click(FloatingWindowService service, int id) {
        service.showView.findViewById(id).performClick();
    }

    /** Runs the main looper until the cloud answer, or its failure, has come back. */
    private static void awaitCloud(FloatingWindowService service) throws InterruptedException {
        // Up to 200 rounds of 50 ms, ten seconds in all, running the main looper so the posted
        // answer lands; the loop stops once the progress dialog is dismissed.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void copyShowsTheBubbleOnceAndATapOpensTextAnalysis() {
        Intent copy = new Intent().putExtra("copyValue", TEXT).putExtra("operation", 100).putExtra("split_style", 1);
        ServiceController<FloatingWindowService> controller =
                Robolectric.buildService(FloatingWindowService.class, copy).create().startCommand(0, 1);
        // A second operation 100 start with the same intent still leaves one bubble because
        // isShowing is already true; split_style 1 is kept in the static field.
        FloatingWindowService service = controller.startCommand(0, 2).get();
        assertEquals(Arrays.asList(service.bubbleView), windows());
        assertEquals(1, FloatingWindowService.splitStyle);

        // Tapping the bubble opens TextAnalysis with the text, removes the bubble and clears
        // isShowing.
        service.bubbleView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TextAnalysis.class.getName(), opened.getComponent().getClassName());
        assertEquals(TEXT, opened.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(windows().isEmpty());
        assertFalse(service.isShowing);
    }

    @Test
    public void textAnalysisHasThePanelSplitTheSharedText() {
        FloatingWindowService.splitStyle = 1;
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXT);
        TextAnalysis activity = Robolectric.buildActivity(TextAnalysis.class, share).create().get();
        // TextAnalysis finishes at once, and its last started service is the operation 101 intent,
        // which the test then feeds to a service it builds.
        assertTrue(activity.isFinishing());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent toPanel = started.get(started.size() - 1);
        assertEquals(101, toPanel.getIntExtra("operation", 0));

        FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class, toPanel).create().startCommand(0, 1).get();
        // The panel is the only window, split by IK into WORDS, with the local-analysis label.
        assertEquals(Arrays.asList(service.showView), windows());
        assertEquals(WORDS, cells(service));
        assertEquals("本地分词", service.modeButton.getText().toString());
    }

    @Test
    public void cloudModeShowsTheServersWordsAndTheModeButtonCycles() throws Exception {
        // Port 0 lets the server pick a free port, which is then written into cloud_server.
        HttpServer server = SplitServer.start(0);
        try {
            SettingsStore.from(app).put("cloud_server", "http://localhost:" + server.getAddress().getPort() + "/");
            FloatingWindowService service = panel(0);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog shows while the request runs and is dismissed when the answer
            // arrives.
            assertTrue(progress instanceof ProgressAlertDialog && progress.isShowing());
            awaitCloud(service);
            assertFalse(progress.isShowing());
            assertEquals(WORDS, cells(service));
            assertEquals("云端分词", service.modeButton.getText().toString());

            // Each mode-button tap moves to the next mode and resplits: cloud, local, per
            // character, then cloud again, whose answer must be awaited.
            service.modeButton.performClick();
            assertEquals("本地分词", service.modeButton.getText().toString());
            assertEquals(WORDS, cells(service));
            service.modeButton.performClick();
            assertEquals("逐字拆分", service.modeButton.getText().toString());
            assertEquals(CHARS, cells(service));
            service.modeButton.performClick();
            assertEquals("云端分词", service.modeButton.getText().toString());
            awaitCloud(service);
            assertEquals(WORDS, cells(service));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cloudFailureToastsAndLeavesNoCells() throws Exception {
        // Binding port 0 and closing it yields a port nothing listens on, so the request fails
        // with a refused connection.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        SettingsStore.from(app).put("cloud_server", "http://localhost:" + closedPort + "/");
        FloatingWindowService service = panel(0);
        awaitCloud(service);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failure dismisses the dialog, shows the network toast and adds no cells.
        assertEquals("云端分词失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.autoLinear.getChildCount());
    }

    @Test
    public void tappingCellsPicksAndUnpicksExactlyTheirText() {
        FloatingWindowService service = panel(1);
        // Cells 2 and 3 are 北京 and 天安门; picking both gives "北京天安门" with offsets 0 and 2.
        View beijing = service.autoLinear.getChildAt(2);
        View tiananmen = service.autoLinear.getChildAt(3);
        beijing.performClick();
        tiananmen.performClick();
        assertEquals("北京天安门", service.inputText.getText().toString());
        assertEquals(Arrays.asList(beijing, tiananmen), service.selectedViews);

        // Unpicking 北京 deletes 0..2 and moves 天安门 to offset 0, leaving "天安门"; unpicking 天安门 then
        // empties the field.
        beijing.performClick();
        assertEquals("天安门", service.inputText.getText().toString());
        assertEquals(Arrays.asList(tiananmen), service.selectedViews);
        tiananmen.performClick();
        assertEquals("", service.inputText.getText().toString());

        // After 天安门 is picked again, one delete key press must keep builder and field equal and
        // shrink the cell's charCount from 3 to 2.
        tiananmen.performClick();
        service.inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        service.inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(service.inputText.getText().toString(), service.textBuilder.toString());
        assertEquals(2, ((CharCellView) tiananmen).charCount);
    }

    @Test
    public void copySearchAndShareActOnThePickedText() {
        // Two activities of one package resolve a text share; the second copies the first's
        // ActivityInfo and changes only the class name.
        Intent sendText = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/*");
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.ShareActivity";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sendText, notes);
        ResolveInfo quickNote = new ResolveInfo();
        quickNote.activityInfo = new ActivityInfo(notes.activityInfo);
        quickNote.activityInfo.name = "com.example.notes.QuickNoteActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sendText, quickNote);
        // Character mode puts 北 at index 2, and it becomes the only picked text.
        FloatingWindowService service = panel(2);
        service.autoLinear.getChildAt(2).performClick();

        click(service, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("北", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Search starts ACTION_WEB_SEARCH with the picked text as query and the new-task flag that
        // a start from a service needs.
        click(service, R.id.search);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("北", search.getStringExtra("query"));
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Share fills TextAnalysis.shareTargets and opens a dialog of the panel's overlay window
        // type. Tapping the first view of each row shares 北 with that activity.
        click(service, R.id.share);
        assertEquals("com.example.notes", TextAnalysis.shareTargets.get(0).packageName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(service.showParams.type, dialog.getWindow().getAttributes().type);
        ViewGroup apps = (ViewGroup) dialog.findViewById(R.id.share_dig_linlayout);
        String[] activities = {"com.example.notes.ShareActivity", "com.example.notes.QuickNoteActivity"};
        for (int i = 0; i < activities.length; i++) {
            ((ViewGroup) apps.getChildAt(i)).getChildAt(0).performClick();
            Intent shared = shadowOf(app).getNextStartedActivity();
            assertEquals(activities[i], shared.getComponent().getClassName());
            assertEquals("北", shared.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void copySearchAndShareToastOnAnEmptyField() {
        FloatingWindowService service = panel(2);
        // With nothing picked, each button only toasts the select-first prompt; no activity starts
        // and the clipboard stays empty.
        for (int id : new int[] {R.id.copy, R.id.search, R.id.share}) {
            ShadowToast.reset();
            click(service, id);
            assertEquals("请先选择文字", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(((ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE)).getPrimaryClip());
    }

    @Test
    public void closeClearsThePanelAndResumesClipboardWatching() {
        shadowOf(app).clearStartedServices();
        FloatingWindowService service = panel(2);
        // Opening the panel pauses clipboard watching with cannot_copy.
        assertEquals("cannot_copy", shadowOf(app).getNextStartedService().getStringExtra("start_style"));
        service.autoLinear.getChildAt(0).performClick();

        // Close removes the panel window, clears cells and field, and resumes watching with
        // can_copy.
        click(service, R.id.close);
        assertTrue(windows().isEmpty());
        assertEquals(0, service.autoLinear.getChildCount());
        assertEquals("", service.inputText.getText().toString());
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(ServiceCopy.class.getName(), resume.getComponent().getClassName());
        assertEquals("can_copy", resume.getStringExtra("start_style"));
    }

    @Test
    public void draggingMovesThePanelWithTheFinger() {
        FloatingWindowService service = panel(2);
        View bar = service.showView.findViewById(R.id.drag);
        // Down at (10, 5) and then a move to (110, 305) is a shift of (100, 300). The panel starts
        // at 0, 0 under top-left gravity, so it ends at x 100, y 300.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 305, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.showView.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(300, params.y);
    }
}
