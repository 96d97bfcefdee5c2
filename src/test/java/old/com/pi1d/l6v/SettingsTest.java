/*
 * Opens the settings, help, about, rate, feedback and task manager screens as the menu does. An
 * intent carrying an action and this app's package is resolved by the package manager, and the
 * resolved class is built with that intent. A row tap is checked through the next intent it
 * started, and that intent is often passed back to start to open the following screen.
 * ProcessMemoryShadow is active for every test here so the task manager gets memory records.
 * Feedback and the task manager work in the background, so their checks sleep briefly and idle the
 * main looper for a bounded number of rounds.
 */
package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.AppListManager;
import old.com.crashlog.GameDetail;
import old.com.crashlog.PlatSdk;
import old.com.device.identity.util.PhoneInfo;
import old.com.excelliance.kxqp.ui.SubManagerActivity;
import old.com.pi1d.l6v.addgame.AboutActivity;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.FeedbackActivity;
import old.com.pi1d.l6v.addgame.GameUtil;
import old.com.pi1d.l6v.addgame.GradeActivity;
import old.com.pi1d.l6v.addgame.HelpActivity;
import old.com.pi1d.l6v.addgame.MoreSettingActivity;
import old.com.pi1d.l6v.addgame.TaskManagerActivity;
import old.com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, about, help, feedback, rate us and the task manager, opened as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ProcessMemoryShadow.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone answers one memory record per pid; Robolectric's ActivityManager answers null. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        /**
         * Returns one empty MemoryInfo per pid, in the same order, so a caller indexing by
         * position never meets null; an empty pids array gives an empty result.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    /** Starts the activity the intent resolves to (as the phone does), with the intent the app sent. */
    private Activity start(Intent intent) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // A null ResolveInfo means no activity of this app matches the intent's action and
        // package.
        assertNotNull("nothing handles " + intent, ri);
        // The class named in the resolved ActivityInfo is loaded by reflection and built with the
        // sent intent, so its action and extras reach the activity; setup runs it to the resumed
        // state.
        Activity a = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Running posted main-thread work lets screens finish what they queue during start before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The menu's intent for an action (BaseFragment: new Intent(action).setPackage(pkg)). */
    private Activity menu(String action) throws Exception {
        return start(new Intent(action).setPackage(app.getPackageName()));
    }

    private View view(Activity a, String id) {
        View v = a.findViewById(ResourceUtil.getViewId(a, id));
        // Fails with the id as the message when the layout has no such view.
        assertNotNull(id, v);
        return v;
    }

    /** Taps a settings row on a fresh settings screen (rows drop taps within 300 ms) and returns what it started. */
    private Intent settingsRow(String row) throws Exception {
        Activity settings = menu("show_more_setting");
        view(settings, row).performClick();
        // Takes the intent the tap started from the recorded queue; null means the row started
        // nothing.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(row, next);
        return next;
    }

    @Test
    public void menuAndSettingsRowsOpenEachScreen() throws Exception {
        Activity settings = menu("show_more_setting");
        assertTrue(settings instanceof MoreSettingActivity);
        // Only presence is checked: view fails the test for any id missing from the layout.
        for (String id : new String[]{"more_setting_iv_back", "rl_task_manager", "rl_faqs", "rl_feedback", "rl_about", "set_private", "private_toggle", "rl_subscription_manager"}) {
            view(settings, id);
        }
        assertEquals(View.GONE, view(settings, "rl_update").getVisibility());

        assertEquals(TaskManagerActivity.class.getName(), settingsRow("rl_task_manager").getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), settingsRow("rl_feedback").getComponent().getClassName());
        assertEquals(SubManagerActivity.class.getName(), settingsRow("rl_subscription_manager").getComponent().getClassName());
        assertTrue(menu("show_task_manager") instanceof TaskManagerActivity);
        assertTrue(menu("show_feedback") instanceof FeedbackActivity);

        // FAQ: the entries from the strings, an answer shows on tap
        Activity help = start(settingsRow("rl_faqs"));
        assertTrue(help instanceof HelpActivity);
        ListView questions = (ListView) view(help, "lv_help");
        // The questions come from string resources; at least three must be listed.
        assertTrue(questions.getAdapter().getCount() >= 3);
        View first = questions.getAdapter().getView(0, null, questions);
        assertEquals(app.getString(ResourceUtil.getStringId(app, "help_question1")), ((TextView) first.findViewById(ResourceUtil.getViewId(app, "tx_question"))).getText().toString());
        // Item 0's view is built again after the click, since the earlier view was made outside
        // the list and does not show the expanded answer.
        questions.performItemClick(first, 0, 0);
        first = questions.getAdapter().getView(0, null, questions);
        assertEquals(View.VISIBLE, first.findViewById(ResourceUtil.getViewId(app, "tx_ask")).getVisibility());

        // About from the menu and from settings: version row, device id copied
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        assertTrue(menu("show_about") instanceof AboutActivity);
        Activity about = start(settingsRow("rl_about"));
        ListView rows = (ListView) view(about, "lv_about");
        // Two rows, version and device id; index 1 is the id row, whose value tap copies to the
        // clipboard.
        assertEquals(2, rows.getAdapter().getCount());
        View idRow = rows.getAdapter().getView(1, null, rows);
        idRow.findViewById(ResourceUtil.getViewId(app, "item_value")).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // The copied text must equal PhoneInfo.getDeviceIdentifier, computed after ANDROID_ID was
        // set to a fixed value.
        assertEquals(PhoneInfo.getDeviceIdentifier(app), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rateUsOpensStoreOrFeedback() throws Exception {
        Activity grade = menu("show_grade");
        assertTrue(grade instanceof GradeActivity);
        view(grade, "bt_sure1").performClick();
        Intent store = shadowOf(grade).getNextStartedActivity();
        // The first panel's confirm opens the store page URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Cancel swaps the first panel for the second, whose confirm opens feedback and finishes
        // the rating screen.
        view(grade, "bt_cance1").performClick();
        assertEquals(View.GONE, view(grade, "ly_grade1_ll").getVisibility());
        assertEquals(View.VISIBLE, view(grade, "ly_grade2_ll").getVisibility());
        view(grade, "bt_sure2").performClick();
        assertTrue(start(shadowOf(grade).getNextStartedActivity()) instanceof FeedbackActivity);
        assertTrue(grade.isFinishing());
    }

    @Test
    public void feedbackNeedsValidEmailAndReachesServer() throws Exception {
        // A fixed ANDROID_ID gives the aid field compared below a set value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        Activity feedback = menu("show_feedback");
        EditText email = (EditText) view(feedback, "et_address");
        EditText content = (EditText) view(feedback, "editTextFeedback");
        View submit = view(feedback, "button_feedback_submit");
        // nanoTime makes the content unique, so the record of this submission can be picked out of
        // all kept feedback.
        String text = "clone crashes " + System.nanoTime();
        content.setText(text);
        // An address without a dotted domain keeps submit disabled; adding ".com" enables it.
        email.setText("user@example");
        assertFalse(submit.isEnabled());
        email.setText("user@example.com");
        assertTrue(submit.isEnabled());

        submit.performClick();
        JSONObject kept = null;
        // Polls the stub server up to 100 times, 50 ms apart (about 5 s), for the record with this
        // content.
        for (int i = 0; i < 100 && kept == null; i++) {
            Thread.sleep(50);
            for (JSONObject f : StubServer.kept("feedback")) {
                if (text.equals(f.optString("content"))) {
                    kept = f;
                }
            }
        }
        assertNotNull(kept);
        // The email address is sent in the mobile field.
        assertEquals("user@example.com", kept.getString("mobile"));
        assertEquals(app.getPackageName(), kept.getString("pkg"));
        assertEquals(PhoneInfo.getDeviceIdentifier(app), kept.getString("aid"));
        // The success toast is posted to the main thread after the reply, so the looper is idled
        // between sleeps, up to 40 rounds.
        for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(ResourceUtil.getStringId(app, "feedback_success_tips")), ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isEnabled());
    }

    /** The clone of pkg, named Chat, added to space 0 and started in the engine. */
    private void runningClone(String pkg) {
        // Installs the package on the phone, adds it to the app list as Chat, installs it into
        // space 0 and launches it; 1 and 0 are the answers the engine must give, and the flag is
        // passed as given.
        installApp(app, pkg, null, null, true);
        GameUtil.vmInit(app);
        AppListManager.getInstance().initContext(app);
        GameDetail detail = new GameDetail();
        detail.packageName = pkg;
        detail.appName = "Chat";
        detail.status = 1;
        AppListManager.getInstance().enqueueAppAdd(detail, false);
        BroadcastHelper engine = BroadcastHelper.getInstance();
        assertEquals(1, engine.installApkToSpace(0, pkg, 0x80000000));
        assertEquals(0, engine.launchIntent(0, new Intent(Intent.ACTION_MAIN).setPackage(pkg)));
        // The process must be running in space 0 before any screen lists it.
        assertTrue(PlatSdk.getInstance().isProcessRunningInSpace(pkg, 0));
    }

    /** Waits for the task manager to show its list, this app's row and one per running clone. */
    private ListView taskList(Activity tasks, int rows) throws InterruptedException {
        View content = view(tasks, "content_layout");
        ListView list = (ListView) view(tasks, "task_content_list");
        // content_layout turns visible once the list has loaded; polled up to 100 times, 50 ms
        // apart, with the looper idled each round.
        for (int i = 0; i < 100 && content.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        // rows counts this app's row plus one per running clone.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void taskManagerListsRunningCloneAndCleanStopsIt() throws Exception {
        String pkg = "com.example.chat";
        runningClone(pkg);

        Activity tasks = menu("show_task_manager");
        ListView list = taskList(tasks, 2);
        // An idle pass lets the list lay out its children, so getChildAt(1) returns a row.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is this app and row 1 is the clone named Chat.
        View row = list.getChildAt(1);
        assertEquals("Chat", ((TextView) row.findViewById(ResourceUtil.getViewId(app, "task_game_tv"))).getText().toString());

        // The row's button stops the clone; 500 ms of idle time lets the stop and its follow-up
        // work run.
        row.findViewById(ResourceUtil.getViewId(app, "task_game_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(PlatSdk.getInstance().isProcessRunningInSpace(pkg, 0));
        // The list shrinks to this app's row only once the reload finishes, so it is polled.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Back on the task manager, its list is read again; the rows the list view was told of stay until it is told again. */
    @Test
    public void taskManagerReloadOnReturnKeepsItsRowsUntilTheListIsTold() throws Exception {
        String pkg = "com.example.chat";
        runningClone(pkg);
        ActivityController<TaskManagerActivity> tasks = Robolectric.buildActivity(TaskManagerActivity.class,
                new Intent("show_task_manager").setPackage(app.getPackageName())).setup();
        // Two rows before the clone stops: this app and the clone.
        ListView list = taskList(tasks.get(), 2);

        // the clone quits on its own while the user is away
        BroadcastHelper.getInstance().forceStop(0, pkg);
        // Pausing and resuming runs the screen's reload, as returning to it does.
        tasks.pause().resume();
        // the reload's worker is done once its message 2 (show the loaded data) waits on the main thread
        TestSupport.waitForPosted(tasks.get(), 2);
        // a layout pass (a scroll or a touch runs one) before that message is handled
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        // the clock moves on, so the screen's frames run too
        TestSupport.waitUntil("the reload to reach the list", 250, Duration.ofMillis(20), () -> list.getAdapter().getCount() == 1);
    }
}
