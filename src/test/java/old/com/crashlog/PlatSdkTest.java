/*
 * Robolectric tests of PlatSdk over the engine. A temporary APK path is registered as an installed
 * host app and the engine is initialised. One case installs that app into space 1, launches it,
 * checks it runs only there, then uninstalls it. The other case expects the install of a
 * never-registered file to fail.
 */
package old.com.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import old.com.excelliance.kxqp.ui.DummyActivity;
import old.com.pi1d.l6v.TestSupport;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.GameUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatSdkTest {
    private static final String PKG = "com.example.target";
    private final ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
    private Application app;
    private String apkPath;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the host has the real app installed, with a launcher activity
        File apk = File.createTempFile("base", ".apk");
        apkPath = apk.getAbsolutePath();
        TestSupport.installApp(app, PKG, null, apkPath, true);
        GameUtil.vmInit(app);
    }

    @Test
    public void installLaunchUninstallInSpace1() throws Exception {
        PlatSdk sdk = PlatSdk.getInstance();
        assertTrue(GameUtil.isPtLoaded());
        assertTrue(sdk.installGameChecked(app, apkPath, false, 1, true));
        BroadcastHelper engine = BroadcastHelper.getInstance();
        assertNotNull(engine.getPackageInfo(1, PKG, 0));
        // Installing into space 1 must leave space 0 without a record of the package, and
        // getTypeList must include 1 afterwards.
        assertNull(engine.getPackageInfo(0, PKG, 0));
        assertTrue(engine.getTypeList().contains(1));

        // a tile tap: on API 29+ the launch goes through DummyActivity
        sdk.launchAppInSpace(app, apkPath, PKG, 1);
        Intent dummy = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        assertTrue((dummy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building DummyActivity with the relayed intent runs it. The real start arrives
        // asynchronously, so the loop polls up to 100 times, 50 ms apart (about five seconds),
        // idling the main looper each round.
        Robolectric.buildActivity(DummyActivity.class, dummy).setup();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(launcher, started.getComponent());
        assertTrue(sdk.isProcessRunningInSpace(PKG, 1));
        assertFalse(sdk.isProcessRunningInSpace(PKG, 0));

        // Uninstalling from space 1 must clear both the package record and the running process
        // there.
        sdk.uninstallApp(app, PKG, 0, 1);
        assertNull(engine.getPackageInfo(1, PKG, 0));
        assertFalse(sdk.isProcessRunningInSpace(PKG, 1));
    }

    @Test
    public void installOfUnknownPackageFails() throws Exception {
        File other = File.createTempFile("unknown", ".apk");
        // installGameChecked must return false for a file the host never registered, and space 0
        // must get no record of the package.
        assertFalse(PlatSdk.getInstance().installGameChecked(app, other.getAbsolutePath(), false, 0, true));
        assertNull(BroadcastHelper.getInstance().getPackageInfo(0, PKG, 0));
    }
}
