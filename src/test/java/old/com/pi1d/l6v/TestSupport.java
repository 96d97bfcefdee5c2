package old.com.pi1d.l6v;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.statistics.StatisticsHelper;
import old.com.crashlog.AppListManager;
import old.com.excelliance.kxqp.GameUtilBuild;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.CommonDataUtil;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The helpers several test classes share: waiting, the phone's storage and apps, the engine, space lists, views. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Polls (500 tries, 20 ms apart) until done, running the main looper's due messages in between. */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        waitUntil(what, 500, Duration.ZERO, done);
    }

    /** Polls until done; each try moves the main looper's clock on by step, so delayed messages come due. */
    public static void waitUntil(String what, int tries, Duration step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Polls (20 ms apart) until done or the time limit has passed, running the main looper's due messages in between. */
    public static void waitUntil(String what, Duration limit, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + limit.toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        fail("timed out waiting for " + what);
    }

    /**
     * Waits (5 s at most), without running the main looper, until the activity's handler holds message what: its
     * worker has posted it and the main thread has not handled it yet.
     */
    public static void waitForPosted(Activity a, int what) throws InterruptedException {
        Handler handler = ReflectionHelpers.getField(a, "handler");
        for (int i = 0; i < 100 && !handler.hasMessages(what); i++) {
            Thread.sleep(50);
        }
        assertTrue("message " + what + " of " + a, handler.hasMessages(what));
    }

    /** Runs the main looper's tasks one at a time until the activity's handler has handled its message what. */
    public static void runUntilHandled(Activity a, int what) {
        Handler handler = ReflectionHelpers.getField(a, "handler");
        for (int i = 0; i < 100 && handler.hasMessages(what); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse("message " + what + " of " + a, handler.hasMessages(what));
    }

    /** Waits for the statistics SDK's start (stand-in): the device registered with the server, the ad control stored. */
    public static void waitForStatsStart(Application ctx) throws InterruptedException {
        // Robolectric builds a new app for each test but keeps the statics of the class's first test: the statistics
        // helper still holds that test's app, so this app sets the SDK up again, as its own process would
        if (ReflectionHelpers.getField(StatisticsHelper.instance, "context") != ctx) {
            StatisticsHelper.instance = null;
            StatisticsHelper.getInstance(ctx).initStatistics(ctx.getPackageName(), ctx.getPackageName(),
                    String.valueOf(GameUtilBuild.MAIN_CHANNEL), CommonDataUtil.isNewUser(ctx, 0) ? 1 : 0);
        }
        AppListManager.getInstance().initContext(ctx);
        // two posts, each allowed 15 s to connect and 15 s to read (StatisticsManager.post)
        waitUntil("the SDK's registration and ad control", Duration.ofSeconds(60),
                () -> !AppListManager.getInstance().getUserId().isEmpty()
                        && ctx.getSharedPreferences("adSwitcher", Context.MODE_MULTI_PROCESS).contains("b_total"));
    }

    /** A phone's shared storage, where the app keeps its per-space app lists. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the phone an installed app (label and APK path may be null); with launcher, a pkg.Main activity
     * that the launcher lists (MAIN/LAUNCHER).
     */
    public static PackageInfo installApp(Context ctx, String pkg, String label, String apkPath, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            ActivityInfo activity = new ActivityInfo();
            activity.name = main.getClassName();
            activity.packageName = pkg;
            activity.applicationInfo = info.applicationInfo;
            shadowOf(ctx.getPackageManager()).addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /** The cloning engine, set up as the app's start sets it up. */
    public static BroadcastHelper startEngine(Application app) {
        BroadcastHelper engine = BroadcastHelper.getInstance();
        engine.init(app, app);
        engine.load(app);
        return engine;
    }

    /** Lists pkg (type 0, added) in the app list of that space, as the add flow leaves it. */
    public static void addToAppList(Context ctx, int space, String pkg, String name, String apkPath) {
        AppListManager lists = AppListManager.getInstance();
        InitialData.getInstance(ctx).loadData();
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("gameid", "1");
        entry.put("glib", pkg);
        entry.put("gname", name);
        entry.put("savepath", apkPath);
        entry.put("gtype", "0");
        entry.put("dstatus", "1");
        entry.put("arm64", "0");
        String path = lists.getDefaultAppListPath(space);
        new File(path).getParentFile().mkdirs();
        List<Map<String, String>> entries = lists.readEntries(path);
        entries.add(entry);
        assertTrue(lists.writeEntries(path, entries));
    }

    public static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getViewId(a, id));
    }

    /** The main screen's grid, laid out 1080 wide as the screen shows it. */
    public static GridView laidOutGrid(Activity main) {
        GridView grid = (GridView) view(main, "gv_useapp");
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    /** Whether the main screen's grid (laid out 1080 wide) has a tile named label. */
    public static boolean gridShows(Activity main, String label) {
        GridView grid = laidOutGrid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(ResourceUtil.getViewId(main, "item_app_name"));
            if (name != null && label.contentEquals(name.getText())) return true;
        }
        return false;
    }

    /** The picker row whose name is label (its clickable item layout), or null. */
    public static View pickerRow(ListView list, String label) {
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(ResourceUtil.getViewId(list.getContext(), "add_game_tv"));
            if (name != null && label.contentEquals(name.getText())) {
                View item = row.findViewById(ResourceUtil.getViewId(list.getContext(), "game_item_ll"));
                return item != null && item.hasOnClickListeners() ? item : row;
            }
        }
        return null;
    }
}
