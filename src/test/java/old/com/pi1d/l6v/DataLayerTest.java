package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import old.com.app.core.addgame.user.UserSession;
import old.com.app.core.addgame.vip.VipManager;
import old.com.crashlog.AppListManager;
import old.com.crashlog.GameDetail;
import old.com.device.identity.util.UserInfoUtil;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The data layer's rules as the screens use them: the per-space app lists, the VIP flags and the user-info file. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.mountStorage();
        AppListManager.getInstance().initContext(app);
    }

    /** The packages that the main screen (BaseFragment: getAppList(-1, uid)) shows for a space. */
    private List<String> packages(int space) {
        return pkgs(InitialData.getInstance(app).getAppList(-1, space));
    }

    private static List<String> pkgs(List<AppInfo> apps) {
        List<String> pkgs = new ArrayList<>();
        for (AppInfo info : apps) {
            pkgs.add(info.getAppPackageName());
        }
        return pkgs;
    }

    private static GameDetail picked(String pkg, String name, int status) {
        GameDetail game = new GameDetail();
        game.packageName = pkg;
        game.appName = name;
        game.status = status;
        return game;
    }

    @Test
    public void entryAddedForASpaceIsListedThereOnlyAndSurvivesARestart() throws Exception {
        // the main picker's add (AddGameActivity3: enqueueAppAdd) goes to space 0; another app sits in space 2
        AppListManager.getInstance().enqueueAppAdd(picked("com.example.notes", "Notes", 1), false);
        TestSupport.addToAppList(app, 2, "com.example.maps", "Maps", null);
        // the private picker's add (AddGameActivity: gtype 1) is on the private side only
        GameDetail secret = picked("com.example.secret", "Secret", 1);
        secret.gameType = 1;
        AppListManager.getInstance().enqueueAppAdd(secret, false);
        assertEquals(List.of("com.example.secret"), pkgs(InitialData.getInstance(app).getAppList(1)));
        assertEquals(List.of("com.example.notes"), packages(0));
        assertTrue(packages(1).isEmpty());
        assertEquals(List.of("com.example.maps"), packages(2));

        // the app restarts: fresh stores read the same files
        ReflectionHelpers.setStaticField(InitialData.class, "instance", null);
        ReflectionHelpers.setField(AppListManager.getInstance(), "context", null);
        ReflectionHelpers.setField(AppListManager.getInstance(), "packageFolderName", "");
        assertEquals(List.of("com.example.notes"), packages(0));
        assertEquals(List.of("com.example.maps"), packages(2));
        assertEquals(List.of("com.example.secret"), pkgs(InitialData.getInstance(app).getAppList(1)));
        assertTrue(AppListManager.getInstance().existsInAppListUid("com.example.maps", -1, 0, 2));
        assertFalse(AppListManager.getInstance().existsInAppListUid("com.example.maps", -1, 0, 0));
    }

    @Test
    public void pendingEntryJoinsItsSpaceOnlyWhenTheCompanionReportsItAdded() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        String pkg = "com.example.pending";
        AppListManager.getInstance().enqueueAppAdd(picked(pkg, "Pending", 0), false);
        assertTrue(AppListManager.getInstance().existsInAppListUid(pkg, -1, 0, 0));
        assertFalse(packages(0).contains(pkg));

        // the 64-bit companion's "added" broadcast, taken by the main screen's receiver (BaseFragment)
        app.sendBroadcast(new Intent(app.getPackageName() + ".b64.action.addList.done").putExtra("pkg", pkg));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(InitialData.getInstance(app).getAppInfo(-1, 0, pkg, true));
        assertNull(InitialData.getInstance(app).getAppInfo(-1, 1, pkg, true));
    }

    @Test
    public void vipHoldsOnlyWhileARewardOrTrialIsInForce() {
        UserSession.clearUserInfo(app);
        UserSession.setGoogleVipType(app, 0);
        VipManager vip = VipManager.getInstance();
        assertFalse(vip.isVipActive(app));

        // a reward VIP (admob_award, as the reward page stores it) whose end time has passed
        app.getSharedPreferences("admob_award", Context.MODE_PRIVATE).edit().putInt("is_vip", 1)
                .putInt("end_time", (int) (System.currentTimeMillis() / 1000 - 60)).commit();
        assertFalse(vip.isVipActive(app));

        // the free trial as FreeTrialManager stores the trial server's answer; a refund takes it back
        VipManager.setFlag(app, 1);
        assertTrue(vip.isVipActive(app));
        VipManager.setReimburseFlag(app, 1);
        assertFalse(vip.isVipActive(app));
    }

    /** A user-info file cut short (the app stopped while writing it) does not hide the device id that the phone's settings hold. */
    @Test
    public void deviceIdIsFoundPastACutShortUserInfoFile() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        File info = new File(UserInfoUtil.getInfoDirPath(app, null) + ".phoneInfo.cfg");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><userInfo><aid>a1b2".getBytes(StandardCharsets.UTF_8));
        assertEquals("a1b2c3d4e5f60708", UserInfoUtil.getUserInfoMap(app, true).get("aid"));
    }
}
