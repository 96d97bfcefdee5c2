/*
 * Checks, under Robolectric, that a clone added on an earlier run shows as a tile on the main
 * grid, and that a tap, the long-press menu, a pinned shortcut, the chooser and the floating panel
 * each end in an activity started in the Notes package. setUp registers a blank Notes APK and a
 * home screen with the shadow package manager, installs Notes into engine space 0 and appends its
 * entry to space 0's list file. It then opens the main screen and waits for the tile. Tiles are
 * found by their name text on the laid-out grid. Starts are found by draining the application's
 * queue of started activities, and the app's hand-off screen is run on the way. The ad tests steer
 * the launch ad by writing the adSwitcher and adSwitcherTime preferences directly.
 */
package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.AppListManager;
import old.com.crashlog.BigWindowManager;
import old.com.excelliance.kxqp.ShortCutActivity;
import old.com.excelliance.kxqp.ui.DummyActivity;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.ChooseActivity;
import old.com.pi1d.l6v.addgame.GearAnimActivity;
import old.com.pi1d.l6v.addgame.LoadActivity;
import old.com.pi1d.l6v.addgame.MainActivity;
import old.com.pi1d.l6v.addgame.SelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A clone's tile launches it, after the launch ad when one shows; the long-press menu deletes it or
 * pins a shortcut that launches it; the chooser and the floating panel start the clone; the gear reveal closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Package of the Notes clone; nextNotesStart matches started components against it.
     */
    private static final String PKG = "com.example.notes";
    private Application app;
    /**
     * Rebuilt by each openMain call; tile() searches whichever main screen was built last, so
     * reopening shows entries added since.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before any list path is taken or any list file is written, and
        // it stays so for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = installOnPhone();
        addedEarlier(PKG, "Notes", "7", apk);
        openMain();
        // tile() returns null until the grid has a child named Notes, so this wait covers the list
        // being read after the screen is set up.
        waitUntil("the grid to show Notes", () -> tile() != null);
        // Drops the starts the main screen made while opening, so nextNotesStart later sees only
        // what a test's own tap causes.
        shadowOf(app).clearNextStartedActivities();
    }

    private void openMain() {
        // The launch intent names a component by its class string on this app, and the main screen
        // is built with that intent rather than a bare one.
        Intent home = new Intent(Intent.ACTION_MAIN).setClassName(app, "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka");
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    private File installOnPhone() throws Exception {
        // An empty file is enough here: its path is what gets registered and later written as the
        // entry's savepath.
        File apk = new File(app.getFilesDir(), "notes.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        TestSupport.installApp(app, PKG, "Notes", apk.getPath(), true);
        // the phone's home screen, which takes the shortcuts
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        // Registers a home activity with MAIN, HOME and DEFAULT, so an intent for the phone's home
        // screen has an activity to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        return apk;
    }

    /** The app was added to space 0 on an earlier run: it is in the engine and in space 0's app list, as the picker leaves it. */
    private void addedEarlier(String pkg, String name, String gameId, File apk) throws Exception {
        BroadcastHelper engine = BroadcastHelper.getInstance();
        // The engine is initialised and loaded before any install into a space; installApkToSpace
        // must report 1 for the test to go on.
        engine.init(app, app);
        engine.load(app);
        assertEquals(1, engine.installApkToSpace(0, pkg, 0x80000000));
        AppListManager lists = AppListManager.getInstance();
        lists.initContext(app);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("gameid", gameId);
        entry.put("glib", pkg);
        entry.put("gname", name);
        entry.put("savepath", apk.getPath());
        File icon = new File(app.getFilesDir(), pkg + ".png");
        // A real 48 by 48 PNG is written so the entry's ppath names a decodable icon;
        // try-with-resources closes the stream before the path is stored.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(icon)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        entry.put("ppath", icon.getPath());
        entry.put("gtype", "5");
        entry.put("dstatus", "1");
        entry.put("arm64", "0");
        // The existing entries are read first and the new one is appended, so a second call keeps
        // earlier apps: after setUp the file holds Notes, and adding Maps makes two entries.
        // writeEntries must return true.
        String path = lists.getDefaultAppListPath(0);
        new File(path).getParentFile().mkdirs();
        List<Map<String, String>> entries = lists.readEntries(path);
        entries.add(entry);
        assertTrue(lists.writeEntries(path, entries));
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Passes 1500 and a zero Duration to the shared polling helper; the label names what was
        // awaited if the wait fails.
        TestSupport.waitUntil(what, 1500, Duration.ZERO, done);
    }

    private static View view(Activity a, String id) {
        // Views are looked up by resource name through ResourceUtil, so ids are written as the
        // layout names them.
        return a.findViewById(ResourceUtil.getViewId(a, id));
    }

    private static View view(View root, String id) {
        return root.findViewById(ResourceUtil.getViewId(root.getContext(), id));
    }

    private View tile() {
        return tile("Notes");
    }

    /** The tile with that name on the main grid (laid out as the screen shows it), or null. */
    private View tile(String shown) {
        // The grid comes back laid out so its children exist; contentEquals compares the name
        // against whatever CharSequence the TextView holds, and the first matching child is
        // returned.
        GridView grid = TestSupport.laidOutGrid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(ResourceUtil.getViewId(main, "item_app_name"));
            if (name != null && shown.contentEquals(name.getText())) return grid.getChildAt(i);
        }
        return null;
    }

    /**
     * The next activity started that belongs to Notes (the clone run by the engine), or null. The app's
     * own hand-off screen (DummyActivity, from Android 10 on) is run as the system would run it.
     */
    private Intent nextNotesStart() {
        // Each getNextStartedActivity call removes one intent from the queue, so starts that do
        // not match are consumed and lost; intents with no component are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) continue;
            if (DummyActivity.class.getName().equals(next.getComponent().getClassName())) {
                // A hand-off intent is built into DummyActivity, which must be finishing once set
                // up.
                assertTrue(Robolectric.buildActivity(DummyActivity.class, next).setup().get().isFinishing());
            } else if (PKG.equals(next.getComponent().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Long-presses the tile and clicks a menu entry of the popup. */
    private void menu(String item) throws Exception {
        menu(tile(), item);
    }

    private void menu(View tile, String item) throws Exception {
        // The long press must be handled, and the popup it opens is taken as the application's
        // latest popup window, which must be showing.
        assertTrue(tile.performLongClick());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        view(popup.getContentView(), item).performClick();
        // Idling the main looper runs what the menu click posted, such as the dialogs that the
        // delete and shortcut tests then read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTileLaunchesCloneThroughEngine() throws Exception {
        tile().performClick();
        // A one-slot array lets the waiting lambda hand the matched intent back to the test body.
        Intent[] started = new Intent[1];
        waitUntil("the engine to start Notes", () -> (started[0] = nextNotesStart()) != null);
        assertEquals(PKG + ".Main", started[0].getComponent().getClassName());
        // The engine's first running process in space 0 must carry the Notes package name, so the
        // start is shown to have gone through the engine.
        assertEquals(PKG, BroadcastHelper.getInstance().getRunningProcesses(0).get(0).processName);
    }

    /** The launch interstitial is shown and closed before each start, and each start still opens Notes. */
    @Test
    public void interstitialBeforeEveryLaunchThenCloneStarts() throws Exception {
        // the server's ad control (stubs/stubserver.adslots): launch slot 2 served by AdMob, again after a minute
        TestSupport.waitForStatsStart(app);
        SharedPreferences shown = app.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS);
        // For each of two launches the tap time is noted, Notes must start, and sl_2lasttime must
        // have moved to at least that time, the sign that an ad was shown and closed.
        for (int launch = 1; launch <= 2; launch++) {
            long before = System.currentTimeMillis();
            tile().performClick();
            waitUntil("Notes to start after ad " + launch, () -> nextNotesStart() != null);
            // The stored time is then set 3,600,000 ms before the tap, so the second launch finds
            // the ad due again.
            assertTrue("ad " + launch + " was not closed", shown.getLong("sl_2lasttime", 0) >= before);
            // an hour passes
            shown.edit().putLong("sl_2lasttime", before - 3600_000L).commit();
        }
    }

    /** An ad control with a start minute but a zero period: the tap shows no ad and still starts Notes. */
    @Test
    public void zeroAdPeriodShowsNoLaunchAdAndStillStarts() throws Exception {
        TestSupport.waitForStatsStart(app);
        // the ad managers keep these preferences for the whole run: the other tests get the server's values back
        SharedPreferences control = app.getSharedPreferences("adSwitcher", Context.MODE_MULTI_PROCESS);
        // This editor is built now but committed only in finally: it holds the current
        // sl_2codetime and sl_2hottime (-1 for an absent key) and removes sl_2splashStartMinute,
        // putting the control back after the test.
        SharedPreferences.Editor served = control.edit().putInt("sl_2codetime", control.getInt("sl_2codetime", -1))
                .putInt("sl_2hottime", control.getInt("sl_2hottime", -1)).remove("sl_2splashStartMinute");
        // Start minute, code time and hot time are all set to zero before the tap.
        control.edit().putInt("sl_2splashStartMinute", 0).putInt("sl_2codetime", 0).putInt("sl_2hottime", 0).commit();
        try {
            SharedPreferences shown = app.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS);
            // The last ad time is put an hour back; a shown ad would overwrite it, so an unchanged
            // value after Notes starts proves no ad ran.
            long lastAd = System.currentTimeMillis() - 3600_000L;
            shown.edit().putLong("sl_2lasttime", lastAd).commit();
            tile().performClick();
            waitUntil("Notes to start", () -> nextNotesStart() != null);
            assertEquals(lastAd, shown.getLong("sl_2lasttime", 0));
        } finally {
            served.commit();
        }
    }

    @Test
    public void deleteFromMenuRemovesTileAndClone() throws Exception {
        // Notes must be in the engine's space 0 before the delete, so the later null check shows
        // the delete removed it.
        assertNotNull(BroadcastHelper.getInstance().getPackageInfo(0, PKG, 0));
        menu("item_pop_delete_relative");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // bt_sure confirms; the tile, the dialog and the engine's package info must all go.
        dialog.findViewById(ResourceUtil.getViewId(app, "bt_sure")).performClick();
        waitUntil("the tile to go", () -> tile() == null);
        assertFalse(dialog.isShowing());
        assertNull(BroadcastHelper.getInstance().getPackageInfo(0, PKG, 0));
    }

    /** A delete dialog closed by a tap beside it is not reused: confirming the next delete removes the clone asked for. */
    @Test
    public void deleteDialogClosedBesideItIsNotReusedForAnotherClone() throws Exception {
        File maps = new File(app.getFilesDir(), "maps.apk");
        maps.createNewFile();
        // Maps is registered on the phone and added to space 0 like Notes, then the main screen is
        // rebuilt so its grid reads the two-entry list.
        TestSupport.installApp(app, "com.example.maps", "Maps", maps.getPath(), true);
        addedEarlier("com.example.maps", "Maps", "8", maps);
        openMain();
        waitUntil("the grid to show Maps", () -> tile("Maps") != null);
        menu(tile(), "item_pop_delete_relative");
        // The Notes delete dialog is cancelled as a tap beside it would; the confirm that follows
        // must act on Maps only, leaving Notes in the engine and on the grid.
        ShadowDialog.getLatestDialog().cancel();
        menu(tile("Maps"), "item_pop_delete_relative");
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(app, "bt_sure")).performClick();
        waitUntil("the Maps tile to go", () -> tile("Maps") == null);
        assertNotNull(BroadcastHelper.getInstance().getPackageInfo(0, PKG, 0));
        assertNotNull(tile());
    }

    @Test
    public void desktopShortcutLaunchesSameClone() throws Exception {
        menu("item_pop_icon_relative");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the screen draws the dialog (its icon picker finds its options when first drawn)
        View decor = dialog.getWindow().getDecorView();
        // Width is exactly 1080 and height at most 1920; the bitmap height is at least 1 because
        // Bitmap.createBitmap rejects a zero size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        decor.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, decor.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        dialog.findViewById(ResourceUtil.getViewId(app, "pop_sure_but")).performClick();
        Intent pin = null;
        // The loop keeps the last INSTALL_SHORTCUT broadcast sent, if there were several.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) pin = sent;
        }
        assertNotNull("no shortcut was pinned", pin);
        // The pinned intent carried in EXTRA_SHORTCUT_INTENT must target ShortCutActivity, which
        // the next lines run with that same intent.
        Intent shortcut = pin.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortCutActivity.class.getName(), shortcut.getComponent().getClassName());
        // the user taps the shortcut on the home screen
        ShortCutActivity opened = Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup().get();
        Intent[] started = new Intent[1];
        waitUntil("the shortcut to start Notes", () -> (started[0] = nextNotesStart()) != null);
        assertEquals(PKG + ".Main", started[0].getComponent().getClassName());
        // ShortCutActivity must be finishing after it hands the launch on.
        assertTrue(opened.isFinishing());
    }

    /** The chooser for Notes: the gear opens the main screen, the clone entry starts the clone, the original entry just closes. */
    @Test
    public void chooserOpensCloneOrClosesForOriginal() throws Exception {
        Intent intent = new Intent().setClassName(app, SelectActivity.class.getName()).putExtra("pkg", PKG);
        SelectActivity chooser = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        // The chooser shows the original name and the same name with "(clone)" after it.
        assertEquals("Notes", ((TextView) view(chooser, "origin_app_name")).getText().toString());
        assertEquals("Notes(clone)", ((TextView) view(chooser, "clone_app_name")).getText().toString());
        view(chooser, "setting_main").performClick();
        Intent fold = shadowOf(app).getNextStartedActivity();
        // The gear's start is resolved through the package manager and must land on an entry whose
        // targetActivity is MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(fold, 0).activityInfo.targetActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the added apps are read
        view(chooser, "clone_app_layout").performClick();
        // The clone entry closes the chooser at once; Notes is started afterwards through the
        // engine.
        assertTrue(chooser.isFinishing());
        Intent[] started = new Intent[1];
        waitUntil("the chooser to start Notes", () -> (started[0] = nextNotesStart()) != null);
        assertEquals(PKG + ".Main", started[0].getComponent().getClassName());
        SelectActivity again = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        view(again, "origin_app_layout").performClick();
        assertTrue(again.isFinishing());
        // The original entry closes the second chooser without starting any activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the floating panel, new: its clone entry opens the loader and starts the clone
        BigWindowManager.createBigWindow(app, PKG);
        View panel = ReflectionHelpers.getStaticField(BigWindowManager.class, "bigWindow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view(panel, "clone_app_layout").performClick();
        Intent handOff = shadowOf(app).getNextStartedActivity(); // the latest first: the engine's hand-off
        Intent load = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        // LoadActivity stays open while the hand-off screen finishes, and Notes is then started.
        assertFalse(Robolectric.buildActivity(LoadActivity.class, load).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DummyActivity.class, handOff).setup().get().isFinishing());
        waitUntil("the panel to start Notes", () -> (started[0] = nextNotesStart()) != null);
        assertEquals(PKG + ".Main", started[0].getComponent().getClassName());

        // the "choose" screen shows gray (no readable wallpaper) and closes when told to
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).create().get();
        View shown = ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        // The content's first child must carry an opaque ColorDrawable of 0xFF888888; the cast
        // fails if the background is any other drawable.
        assertEquals(0xFF888888, ((ColorDrawable) shown.getBackground()).getColor());
        // The action is the app's package name plus ".action.finish_choose"; 500 ms of looper time
        // lets the receiver run.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.finish_choose"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void gearRevealClosesItselfAfterTheGearTurns() {
        // The implicit show_start_app intent, kept to this app's package, must resolve to
        // GearAnimActivity; intx 200 and inty 300 go along as extras.
        Intent intent = new Intent("show_start_app").setPackage(app.getPackageName()).putExtra("intx", 200).putExtra("inty", 300);
        assertEquals(GearAnimActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        GearAnimActivity gear = Robolectric.buildActivity(GearAnimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // At 600 ms of looper time the reveal is still open; after a further 1600 ms (2200 in all)
        // it is finishing, so it closes between those two points.
        assertFalse(gear.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(gear.isFinishing());
    }
}
