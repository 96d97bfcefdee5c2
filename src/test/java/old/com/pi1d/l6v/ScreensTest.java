/*
 * Exercises the main screen's banner carousel and reward tile, and sharing text into a cloned app,
 * under Robolectric. The banner tests first wait for the statistics start-up. One of them then
 * moves the new-user timestamp back a day, and both check the view tree and the BannerLastTime
 * value in the "statistics" preferences. The share tests register a fake package that accepts
 * text/plain shares and install it as a clone in space 0 through the engine. They then open
 * ShareCenterActivity through the enabled alias and check the popup, the started intent and the
 * running process. Conditions filled in by background work are polled through waitUntil rather
 * than checked once.
 */
package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.addToAppList;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static old.com.pi1d.l6v.TestSupport.mountStorage;
import static old.com.pi1d.l6v.TestSupport.startEngine;
import static old.com.pi1d.l6v.TestSupport.waitForStatsStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import old.com.addgame.anim.util.BannerCarousel;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.AppListManager;
import old.com.crashlog.ShareCenterActivity;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.MainActivity;
import old.com.pi1d.l6v.addgame.RewardVipActivity;
import old.com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12 (banner ads on the main screen, none for VIP) and J13 (a share from another app goes into a clone). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Component name of the activity alias the share intent targets; shareText asserts that it
     * resolves to ShareCenterActivity as its targetActivity.
     */
    private static final String SHARE_ALIAS = "old.com.pi1d.l6v.cxp94hn09bzfq";
    /**
     * Package of the fake app that takes shares; its activity is CLONE + ".ShareTarget", the
     * component the share test expects to be started.
     */
    private static final String CLONE = "com.example.notes";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mountStorage();
    }

    /**
     * Passes the condition to TestSupport.waitUntil with a count of 300 and a 100 ms step, using
     * what as the label when it gives up.
     */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        TestSupport.waitUntil(what, 300, Duration.ofMillis(100), done);
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly and which isShown, so a
     * hidden carousel holding an "Ad" label does not count; contentEquals compares the
     * CharSequence without converting it to a String.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * A value of 0 means no banner request time has been stored, which the first-day and VIP tests
     * both require.
     */
    private long bannerRequestTime() {
        return app.getSharedPreferences("statistics", Context.MODE_MULTI_PROCESS).getLong("BannerLastTime", 0);
    }

    /** The reward tile on the main grid (laid out 1080 wide), or null. */
    private static View rewardTile(MainActivity main) {
        // The first grid child that contains an iv_notification_point view is taken as the reward
        // tile.
        GridView grid = TestSupport.laidOutGrid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(ResourceUtil.getViewId(main, "iv_notification_point")) != null) return grid.getChildAt(i);
        }
        return null;
    }

    /** From the start on a fresh install: a user id, no ads on the first day; on the second, the banner and the reward tile. */
    @Test
    public void mainScreenRotatesTheLoadedBannerAdForANonVipUser() throws Exception {
        // The registration request must have reached the stub server before its kept records are
        // read.
        waitForStatsStart(app);
        List<JSONObject> registered = StubServer.kept("register");
        // The uid of the latest registration record must equal the user id AppListManager holds,
        // so the server and the app agree on the user.
        assertEquals(registered.get(registered.size() - 1).getString("uid"), AppListManager.getInstance().getUserId());
        MainActivity firstDay = (MainActivity) Launcher.launch(app, 10);
        // Three idle seconds give the first-day screen the chance to load a banner, so the absence
        // checks below mean something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(showsText(firstDay.findViewById(ResourceUtil.getViewId(firstDay, "cb")), "Ad"));
        assertEquals(0, bannerRequestTime());
        assertNull(rewardTile(firstDay));

        SharedPreferences hello = app.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        // Moves new_usr_time back one day, so a stored time T becomes T − 86400000 ms and the
        // install looks a day old; commit writes synchronously, before the next activity reads it.
        hello.edit().putLong("new_usr_time", hello.getLong("new_usr_time", 0) - TimeUnit.DAYS.toMillis(1)).commit();
        // A new MainActivity is set up so that it reads the aged timestamp during its own start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerCarousel carousel = main.findViewById(ResourceUtil.getViewId(main, "cb"));
        waitUntil("the banner ad in the carousel", () -> showsText(carousel, "Ad"));
        assertNotEquals(0, bannerRequestTime());
        assertTrue(carousel.isShown());
        // The reward tile appears only after a sync, so it is polled rather than checked at once.
        waitUntil("the reward tile after the sync", () -> rewardTile(main) != null);
        rewardTile(main).performClick();
        // The tile's click is checked through the next intent the activity started, which must
        // name RewardVipActivity.
        assertEquals(RewardVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipUserGetsNoBanner() throws Exception {
        waitForStatsStart(app);
        // a VIP from the reward page, for another hour
        app.getSharedPreferences("admob_award", Context.MODE_PRIVATE).edit().putInt("is_vip", 1)
                .putInt("end_time", (int) (System.currentTimeMillis() / 1000 + 3600)).commit();
        // end_time is in seconds, one hour ahead, so the VIP state is still current while this
        // activity sets up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BannerCarousel carousel = main.findViewById(ResourceUtil.getViewId(main, "cb"));
        // For a VIP the carousel is hidden, holds no "Ad" text and no banner request time is
        // stored.
        assertFalse(carousel.isShown());
        assertFalse(showsText(carousel, "Ad"));
        assertEquals(0, bannerRequestTime());
    }

    /** An app on the phone whose activity takes shared text, added as a clone into space 0. */
    private void cloneThatTakesText() throws Exception {
        // Creates an empty file at the apk path that addToAppList records for the clone.
        File apk = new File(app.getFilesDir(), CLONE + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        PackageInfo info = installApp(app, CLONE, "Notes", null, false);
        // Registers an activity in the fake package with an ACTION_SEND, DEFAULT-category,
        // text/plain filter, so a query for text shares finds it.
        ActivityInfo target = new ActivityInfo();
        target.name = CLONE + ".ShareTarget";
        target.packageName = CLONE;
        target.applicationInfo = info.applicationInfo;
        target.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(CLONE, target.name), filter);

        BroadcastHelper engine = startEngine(app);
        // The engine must answer 1 for installing the package into space 0; the flag is passed as
        // given.
        assertEquals(1, engine.installApkToSpace(0, CLONE, 0x80000000));
        addToAppList(app, 0, CLONE, "Notes", apk.getPath());
    }

    /** Another app shares text: the chooser resolves the alias, which the main screen enables once a clone takes shares. */
    private ShareCenterActivity shareText() {
        ComponentName alias = new ComponentName(app, SHARE_ALIAS);
        // The alias is enabled here because no main screen runs in these tests; DONT_KILL_APP
        // leaves the process alone.
        app.getPackageManager().setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        send.setComponent(alias);
        // The alias must resolve to ShareCenterActivity, or building that class directly would not
        // match what the system would start.
        assertEquals(ShareCenterActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(ShareCenterActivity.class, send).setup().get();
    }

    @Test
    public void sharedTextGoesIntoTheChosenClone() throws Exception {
        cloneThatTakesText();
        ShareCenterActivity share = shareText();
        // Both parts are checked because getLatestPopupWindow is null until a popup is created.
        waitUntil("the clone list", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(ResourceUtil.getViewId(share, "gv_share_center"));
        // Exactly one clone accepts text, so the grid has one entry.
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter builds this item view outside any window, so the text check below ignores
        // isShown.
        View item = grid.getAdapter().getView(0, null, grid);
        assertTrue(showsTextIgnoringShown(item, "Notes"));

        // Tapping the item must start the clone's share activity with the action and text
        // unchanged, run its process in space 0 and finish the share screen.
        item.findViewById(ResourceUtil.getViewId(share, "share_root")).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName(CLONE, CLONE + ".ShareTarget"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(CLONE, BroadcastHelper.getInstance().getRunningProcesses(0).get(0).processName);
        assertTrue(share.isFinishing());
    }

    /**
     * Same search as showsText minus the isShown test, needed for adapter views that are never
     * attached and so never report shown.
     */
    private static boolean showsTextIgnoringShown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsTextIgnoringShown(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void shareWithNoCloneThatTakesItSaysSoAndFinishes() throws Exception {
        // The engine runs but no clone takes text, so the share screen shows the no_share_apps
        // toast and finishes.
        startEngine(app);
        ShareCenterActivity share = shareText();
        assertEquals(app.getString(ResourceUtil.getStringId(app, "no_share_apps")), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
