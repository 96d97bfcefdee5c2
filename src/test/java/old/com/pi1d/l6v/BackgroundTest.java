package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;

import old.com.addgame.anim.util.NotificationHelper;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.CrashLogService;
import old.com.crashlog.PlatSdk;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.GameUtil;
import old.com.pi1d.l6v.addgame.ObbUtil;
import old.com.pi1d.l6v.addgame.SpUtil;
import old.com.pi1d.l6v.addgame.UpdateChecker;
import old.com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Background work and the helpers of the start and launch paths. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** A cloned app's crash, sent by the engine to CrashLogService, is uploaded to the log server. */
    @Test
    public void crashReportReachesLogServer() throws Exception {
        final String marker = "crash " + System.nanoTime();
        Intent crash = new Intent("com.example.cloneapp.action.appcrash")
                .setComponent(new ComponentName(app, CrashLogService.class))
                .putExtra("exception", new IllegalStateException(marker))
                .putExtra("pkg", "com.example.game");
        Robolectric.buildService(CrashLogService.class, crash).create().startCommand(0, 1);
        JSONObject log = waitFor(() -> {
            for (JSONObject kept : StubServer.kept("crashlog")) {
                if (kept.optString("log").contains(marker)) return kept;
            }
            return null;
        });
        assertEquals("/uploadlog.php", log.getString("path"));
        assertTrue(log.getString("file").endsWith("_com.example.game.log"));
        assertTrue(log.getString("log").contains("com.example.game"));
    }

    /** A native crash report (CRASH_REPORT) goes through CrashLogReporter to the multi-account log server. */
    @Test
    public void nativeCrashReportReachesLogServer() throws Exception {
        final String marker = "tombstone " + System.nanoTime();
        Intent report = new Intent("com.example.hostapp.platform.action.CRASH_REPORT")
                .setComponent(new ComponentName(app, CrashLogService.class))
                .putExtra("extra.crashreport.arg.pkgname", "com.example.game")
                .putExtra("extra.crashreport.arg.pkgversion", "7")
                .putExtra("extra.crashreport.arg.report", marker);
        Robolectric.buildService(CrashLogService.class, report).create().startCommand(0, 1);
        JSONObject log = waitFor(() -> {
            for (JSONObject kept : StubServer.kept("crashlog")) {
                if (kept.optString("log").contains(marker)) return kept;
            }
            return null;
        });
        assertEquals("/uploadlog_multiaccount.php", log.getString("path"));
        assertEquals("1", log.getString("gzip"));
        assertTrue(log.getString("file").endsWith("_com.example.game_7.log"));
    }

    /** BOOT_COMPLETED reaches the manifest's NetworkReceiver, which starts the platform service. */
    @Test
    public void bootStartsPlatformService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("old.com.excelliance.kxqp.SmtServService", started.getComponent().getClassName());
    }

    /** Each resume is reported to SmtServService, through the LifeCycleUtil that CloneApplication registers. */
    @Test
    public void activityResumeIsReported() {
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if ((app.getPackageName() + ".action.add.start.activity").equals(i.getAction())) report = i;
        }
        assertNotNull(report);
        assertEquals("old.com.excelliance.kxqp.SmtServService", report.getComponent().getClassName());
        assertEquals(Activity.class.toString(), report.getStringExtra("activity"));
    }

    /** The OBB list sync posts the installed launchable apps and stores the list mode the server answers. */
    @Test
    public void obbListSyncPostsLocalAppsAndStoresMode() throws Exception {
        final String pkg = "com.example.obbgame" + System.nanoTime() % 100000;
        installApp(app, pkg, null, null, true);
        StubServer.give("obb_list", pkg);
        ObbUtil.getInstance().checkObbConfig(app);
        String white = waitFor(() -> {
            String list = SpUtil.get(app, "obb_config", "white_list", "");
            return list.contains(pkg) ? list : null;
        });
        assertTrue(white.contains(pkg));
        assertEquals(0, SpUtil.get(app, "obb_config", "mode", -1));
        List<JSONObject> posts = StubServer.kept("pkgobb_list");
        assertTrue(posts.get(posts.size() - 1).getJSONArray("user_native_list").toString().contains(pkg));
        // the white-listed app no longer needs the install-permission dialog
        assertFalse(ObbUtil.getInstance().isObbRestricted(app, pkg));
    }

    /**
     * The main screen's notification-permission check (BaseFragment.onStart): after the first clone
     * launch the dialog shows once, again only while a channel is off, and never after "ignore".
     */
    @Test
    public void notificationDialogShowsOnceAndNotAfterIgnore() throws Exception {
        notificationsOnForApp();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = app.getPackageName();
        assertFalse(NotificationHelper.shouldShowPermissionDialog(main, pkg));
        NotificationHelper.saveAlreadyShown(main, pkg, true); // PlatSdk, after a clone started
        assertTrue(NotificationHelper.shouldShowPermissionDialog(main, pkg));
        NotificationHelper.showPermissionDialog(main, pkg, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResourceUtil.getViewId(main, "tv_left")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(NotificationHelper.shouldShowPermissionDialog(main, pkg));

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("off", "Off", NotificationManager.IMPORTANCE_NONE));
        assertTrue(NotificationHelper.shouldShowPermissionDialog(main, pkg));
        NotificationHelper.showPermissionDialog(main, pkg, null);
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(ResourceUtil.getViewId(main, "cb_noToast"))).performClick();
        dialog.findViewById(ResourceUtil.getViewId(main, "tv_left")).performClick();
        assertFalse(NotificationHelper.shouldShowPermissionDialog(main, pkg));
    }

    /**
     * The system updated an app whose clone is in space 1 (its APK moved): UpdateChecker sees that
     * the space runs another APK than the system's and installs the new one through PlatSdk.
     */
    @Test
    public void cloneWithMovedSystemApkIsReinstalled() throws Exception {
        String pkg = "com.example.updated";
        File oldApk = File.createTempFile("base", ".apk");
        installApp(app, pkg, null, oldApk.getAbsolutePath(), true);
        GameUtil.vmInit(app);
        assertTrue(PlatSdk.getInstance().installGameChecked(app, oldApk.getAbsolutePath(), false, 1, true));
        BroadcastHelper engine = BroadcastHelper.getInstance();
        assertEquals(oldApk.getAbsolutePath(), engine.getPackageInfo(1, pkg, 0).applicationInfo.sourceDir);
        // the engine's files of the clone in space 1
        File plugin = new File("/data/data/" + app.getPackageName() + "/gameplugins/1/" + pkg);
        assertTrue(plugin.isDirectory() || plugin.mkdirs());
        try {
            File newApk = File.createTempFile("base", ".apk");
            installApp(app, pkg, null, newApk.getAbsolutePath(), true);
            UpdateChecker.getInstance().checkPkgUpdate(app, new String[]{pkg}, 1);
            assertEquals(newApk.getAbsolutePath(), engine.getPackageInfo(1, pkg, 0).applicationInfo.sourceDir);
        } finally {
            plugin.delete();
        }
    }

    /**
     * The app-wide switch is read through the notification service (reflection), which Robolectric
     * answers "off"; this phone has it on.
     */
    private static void notificationsOnForApp() throws Exception {
        Class<?> service = Class.forName("android.app.INotificationManager");
        Object on = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getName().equals("areNotificationsEnabledForPackage") ? Boolean.TRUE : null);
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", on);
    }

    /** Polls (up to 20 s) until the check gives a value, idling the main looper in between. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = check.call();
            if (value != null) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
