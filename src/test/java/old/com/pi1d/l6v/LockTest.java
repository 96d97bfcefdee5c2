/*
 * Covers the app lock and private space under Robolectric: setting and checking a PIN on the
 * keypad screen, asking for a recovery email, locking a clone from the lock list so its tile asks
 * for the PIN, clearing a forgotten PIN with a code the stub server mailed, and the private tile's
 * VIP gate. The lock state lives in the lock_app preferences (lock_password, lock_email,
 * verify_code), which the tests seed or read directly. PINs are typed by clicking keypad cells,
 * and settle runs the keypad's animations before the next check. VIP comes from an owned yearly
 * purchase put into the billing client; the expiry check then runs and the test waits until
 * VipManager reports it active.
 */
package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.addToAppList;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static old.com.pi1d.l6v.TestSupport.mountStorage;
import static old.com.pi1d.l6v.TestSupport.startEngine;
import static old.com.pi1d.l6v.TestSupport.view;
import static old.com.pi1d.l6v.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.android.billingclient.api.BillingClient;
import old.com.android.billingclient.api.Purchase;
import old.com.app.core.addgame.user.UserSession;
import old.com.app.core.addgame.vip.VipManager;
import old.com.crashlog.PlatSdk;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.AddGameActivity;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.AppShortcutGridAdapter;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.ForgetPasswordActivity;
import old.com.pi1d.l6v.addgame.GlobalConfig;
import old.com.pi1d.l6v.addgame.LockAppActivity;
import old.com.pi1d.l6v.addgame.LockAppActivity2;
import old.com.pi1d.l6v.addgame.LockAppManager;
import old.com.pi1d.l6v.addgame.LoginUtil;
import old.com.pi1d.l6v.addgame.PayNavActivity;
import old.com.pi1d.l6v.addgame.PrivateSpaceActivity;
import old.com.pi1d.l6v.addgame.SetupEmailActivity;
import old.com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** App lock and private space: PIN setup and check, the lock list, a locked tile, the mailed code, the VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Package registered in setUp and listed as a clone by cloneInSpace; row() matches its label
     * "Locked Chat".
     */
    private static final String CLONE = "com.example.lockedchat";
    private Application app;
    /**
     * Set only by the lock-list test; elsewhere it stays 0, so row() would look for "Locked
     * Chat1".
     */
    private int space;
    private SharedPreferences lockPrefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // storage mounted, as on a phone: the app lists then live in this test's own storage
        mountStorage();
        GlobalConfig.init(app);
        // Play Store, Play services and the clone package are registered on the phone before each
        // test, with no label or APK path.
        for (String pkg : new String[]{"com.android.vending", "com.google.android.gms", CLONE}) {
            installApp(app, pkg, null, null, false);
        }
        // Owned purchases and the user session are cleared and the Google VIP type set to 0, so
        // each test starts without VIP unless it calls turnVipOn.
        BillingClient.clearOwnedPurchases();
        UserSession.clearUserInfo(app);
        UserSession.setGoogleVipType(app, 0);
        // maxUid is a static field, so it is put back to -1 before each test.
        PlatSdk.maxUid = -1;
        lockPrefs = app.getSharedPreferences("lock_app", Context.MODE_MULTI_PROCESS);
    }

    @After
    public void tearDown() {
        // Purchases are cleared again after each test, so one made by turnVipOn does not reach a
        // later test.
        BillingClient.clearOwnedPurchases();
    }

    /** Lets the keypad's slide and shake animations run to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Taps the keypad cells: digits 1-9 are cells 0-8, digit 0 is cell 10. */
    private static void type(Activity lock, String pin) {
        GridView keypad = (GridView) view(lock, "gridview_num");
        for (char c : pin.toCharArray()) {
            // Maps a digit to its cell: '1' to 0, '5' to 4, '9' to 8 and '0' to 10; cell 9 is
            // never tapped. "1234" clicks cells 0, 1, 2, 3.
            int cell = c == '0' ? 10 : c - '1';
            // Each click builds a fresh cell view from the adapter and passes the cell as both
            // position and id.
            keypad.performItemClick(keypad.getAdapter().getView(cell, null, keypad), cell, cell);
        }
    }

    private String hint(Activity lock) {
        return ((TextView) view(lock, "textview_hint")).getText().toString();
    }

    private static Intent lockIntent(Context ctx, String target) {
        // The action show_lock_app is kept to this app's package; targetActivity names the screen
        // to open once the PIN is accepted.
        Intent intent = new Intent("show_lock_app").setPackage(ctx.getPackageName());
        intent.putExtra("targetActivity", target);
        return intent;
    }

    /** A clone of CLONE in the given space, as the add flow lists it. */
    private AppInfo cloneInSpace(int space) throws Exception {
        File apk = new File(app.getFilesDir(), CLONE + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // An empty APK file gives the entry a savepath; the AppInfo is then read back from that
        // space's list.
        addToAppList(app, space, CLONE, "Locked Chat", apk.getPath());
        return InitialData.getInstance(app).getAppInfo(-1, space, CLONE, false);
    }

    /** The row of the clone (the list shows its space after the name: "Locked Chat2" for space 1), or -1. */
    private int row(AdapterView<?> rows) {
        // The adapter is checked on every turn because the list may have none while loading; each
        // row is built through getView and compared by its tv_app_name text.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View item = rows.getAdapter().getView(i, null, rows);
            if (("Locked Chat" + (space + 1)).equals(((TextView) item.findViewById(ResourceUtil.getViewId(item.getContext(), "tv_app_name"))).getText().toString())) return i;
        }
        return -1;
    }

    private static void tap(AdapterView<?> rows, int position) {
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private void turnVipOn() throws Exception {
        // The purchase token is made unique with System.nanoTime; the expiry check then reads the
        // owned purchases, and the wait ends once VIP is active.
        BillingClient.addOwnedPurchase(new Purchase(SubscriptionManager.getInstance().getYearSku(), "t" + System.nanoTime(), 1, true, "GPA.1"));
        LoginUtil.getInstance(app).checkExpireWithoutActivity();
        waitUntil("VIP", () -> VipManager.getInstance().isVipActive(app));
    }

    @Test
    public void pinIsSetTwiceThenWrongPinIsRefusedAndRightPinOpensLockList() throws Exception {
        // BaseFragment's lock button sends show_lock_app; the manifest gives it to LockAppActivity
        Intent request = lockIntent(app, LockAppActivity2.class.getName());
        assertEquals(LockAppActivity.class.getName(), app.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        LockAppActivity setup = Robolectric.buildActivity(LockAppActivity.class, request).setup().get();
        // With no stored PIN the screen starts in setup mode, with setting_pwd as its hint.
        assertEquals(ResourceUtil.getString2(app, "setting_pwd"), hint(setup));
        type(setup, "1234");
        settle();
        assertEquals(ResourceUtil.getString2(app, "setting_pwd_two"), hint(setup));
        // A second entry of 5678 does not match 1234: the hint becomes setting_error and no PIN is
        // stored.
        type(setup, "5678");
        settle();
        assertEquals(ResourceUtil.getString2(app, "setting_error"), hint(setup));
        assertNull(lockPrefs.getString("lock_password", null));
        // The setup starts over, and 1234 typed twice is stored; the last entry is checked at once
        // without settle.
        type(setup, "1234");
        settle();
        type(setup, "1234");
        assertEquals("1234", lockPrefs.getString("lock_password", null));

        // no recovery email yet: it is asked for, then the list opens
        Intent email = shadowOf(setup).getNextStartedActivity();
        assertEquals(SetupEmailActivity.class.getName(), email.getComponent().getClassName());
        SetupEmailActivity ask = Robolectric.buildActivity(SetupEmailActivity.class, email).setup().get();
        // The email form is read by position: its first child is the text field, its second the
        // button that saves lock_email and opens the lock list.
        ViewGroup form = (ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("me@mail.test");
        form.getChildAt(1).performClick();
        assertEquals("me@mail.test", lockPrefs.getString("lock_email", null));
        assertEquals(LockAppActivity2.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        // the next request checks the PIN
        LockAppActivity check = Robolectric.buildActivity(LockAppActivity.class, request).setup().get();
        // With a PIN stored the screen opens in check mode with an empty hint; the wrong 1243
        // starts nothing and keeps it open, and the right 1234 opens the list and finishes it.
        assertEquals("", hint(check));
        type(check, "1243");
        settle();
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(check.isFinishing());
        type(check, "1234");
        Intent list = shadowOf(check).getNextStartedActivity();
        assertEquals(LockAppActivity2.class.getName(), list.getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    /** Back pressed while a wrong PIN still shakes the dots: the shake ends after the screen is gone. */
    @Test
    public void leavingWhileAWrongPinShakesEndsQuietly() throws Exception {
        lockPrefs.edit().putString("lock_password", "1234").commit();
        ActivityController<LockAppActivity> check = Robolectric.buildActivity(LockAppActivity.class, lockIntent(app, LockAppActivity2.class.getName())).setup();
        type(check.get(), "1243");
        // The screen is paused, stopped and destroyed before settle lets the shake run out, and
        // nothing may be started after that.
        check.pause().stop().destroy();
        settle();
        assertNull(shadowOf(check.get()).getNextStartedActivity());
    }

    @Test
    public void lockingAnAppMakesItsTileAskForThePinThenLaunchInItsSpace() throws Exception {
        turnVipOn();
        // A stored PIN and email skip the setup and email screens.
        lockPrefs.edit().putString("lock_password", "2580").putString("lock_email", "me@mail.test").commit();
        // a clone in a space above 0 that the user has already opened (the engine runs it)
        BroadcastHelper engine = startEngine(app);
        // The clone goes into the space getNextSpace returns, must install with result 1, and is
        // launched once (result 0) so the engine runs it.
        space = engine.getNextSpace();
        assertEquals(1, engine.installApkToSpace(space, CLONE, 0x80000000));
        assertEquals(0, engine.launchIntent(space, new Intent().setClassName(CLONE, CLONE + ".Main")));
        AppInfo clone = cloneInSpace(space);

        LockAppActivity2 list = Robolectric.buildActivity(LockAppActivity2.class, new Intent(app, LockAppActivity2.class)).setup().get();
        AdapterView<?> rows = (AdapterView<?>) view(list, "app_listview_app");
        waitUntil("lock list", () -> row(rows) >= 0);
        // Once the row shows, the loading view must be INVISIBLE; tapping the row locks the clone.
        assertEquals(View.INVISIBLE, view(list, "ll_loading_all").getVisibility());
        tap(rows, row(rows));
        assertTrue(LockAppManager.getInstance().isLocked(app, clone));

        // the clone's tile on the main grid, after the app's start set up the platform (PlatSdk.sdkInit)
        GameHelper.getIntance().init(app);
        // A plain Activity hosts the grid adapter, whose click callback for the locked clone must
        // start show_lock_app carrying the package name.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new AppShortcutGridAdapter(main).onClickCallback(clone);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("show_lock_app", ask.getAction());
        assertEquals(CLONE, ask.getStringExtra("packageName"));

        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, ask).setup().get();
        // Here the title is INVISIBLE, whereas the private-space request shows it with the priv_sz
        // text.
        assertEquals(View.INVISIBLE, view(lock, "title").getVisibility());
        type(lock, "2580");
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(lock).getNextStartedActivity();
        assertEquals(CLONE, launch.getStringExtra("pkgName"));
        // After the PIN, the launch intent names the clone in pkgName and its space in uid.
        assertEquals(space, launch.getIntExtra("uid", -1));

        // unlocking it again in the list; locked apps come first, under their header
        waitUntil("list refresh", () -> row(rows) == 0);
        tap(rows, 0);
        assertFalse(LockAppManager.getInstance().isLocked(app, clone));
    }

    @Test
    public void mailedCodeFromServerClearsForgottenPin() throws Exception {
        lockPrefs.edit().putString("lock_password", "1234").putString("lock_email", "forgot@mail.test").commit();
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, lockIntent(app, LockAppActivity2.class.getName())).setup().get();
        view(lock, "forget_text").performClick();
        Intent forgetIntent = shadowOf(lock).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), forgetIntent.getComponent().getClassName());

        ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class, forgetIntent).setup();
        ForgetPasswordActivity forget = screen.get();
        assertEquals("forgot@mail.test", ((EditText) view(forget, "send_edit")).getText().toString());
        view(forget, "send_but").performClick();
        // The send tap stores verify_code once the server answers; the code is then taken from the
        // last mail the stub server kept for this address.
        waitUntil("code mailed", () -> lockPrefs.getString("verify_code", null) != null);
        String code = null;
        for (JSONObject mail : StubServer.kept("mail")) {
            if ("forgot@mail.test".equals(mail.optString("email"))) code = mail.getString("code");
        }
        assertNotNull(code);

        ((EditText) view(forget, "code_edit")).setText("wrong");
        view(forget, "code_but").performClick();
        // A wrong code shows hint_tv_code and leaves the PIN unchanged.
        assertEquals(View.VISIBLE, view(forget, "hint_tv_code").getVisibility());
        assertEquals("1234", lockPrefs.getString("lock_password", null));

        ((EditText) view(forget, "code_edit")).setText(code);
        view(forget, "code_but").performClick();
        // The right code empties lock_password and starts LockAppActivity again with the list as
        // targetActivity; with no PIN it opens in setup mode.
        assertEquals("", lockPrefs.getString("lock_password", null));
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(LockAppActivity.class.getName(), reset.getComponent().getClassName());
        LockAppActivity setup = Robolectric.buildActivity(LockAppActivity.class, reset).setup().get();
        assertEquals(ResourceUtil.getString2(app, "setting_pwd"), hint(setup));
        assertEquals(LockAppActivity2.class.getName(), reset.getStringExtra("targetActivity"));
        screen.destroy(); // ends the send button's 60 s countdown
    }

    @Test
    public void nonVipTappingPrivateTileIsSentToPay() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(main);
        // With needAddPriv set, the tile at position 0 is the private tile; without VIP its click
        // goes to PayNavActivity with LockAppActivity as targetActivity and entrance 4.
        grid.needAddPriv = true;
        GridView parent = new GridView(main);
        View tile = grid.getView(0, null, parent);
        tile.performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayNavActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(LockAppActivity.class.getName(), pay.getStringExtra("targetActivity"));
        assertEquals(4, pay.getIntExtra("entrance", -1));
    }

    @Test
    public void vipPrivateTileAsksPinThenOpensPrivateSpaceWithItsPicker() throws Exception {
        turnVipOn();
        lockPrefs.edit().putString("lock_password", "1357").putString("lock_email", "me@mail.test").commit();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppShortcutGridAdapter grid = new AppShortcutGridAdapter(main);
        grid.needAddPriv = true;
        grid.getView(0, null, new GridView(main)).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("show_lock_app", ask.getAction());

        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, ask).setup().get();
        // The private-space request shows the title with the priv_sz text, and the PIN 1357 opens
        // PrivateSpaceActivity.
        assertEquals(ResourceUtil.getString2(app, "priv_sz"), ((TextView) view(lock, "title")).getText().toString());
        type(lock, "1357");
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(PrivateSpaceActivity.class.getName(), open.getComponent().getClassName());

        PrivateSpaceActivity priv = Robolectric.buildActivity(PrivateSpaceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no apps in the private space the empty panel shows and the in-use panel is GONE;
        // the empty panel's add button opens AddGameActivity.
        assertEquals(View.VISIBLE, view(priv, "rl_priv_no_apps").getVisibility());
        assertEquals(View.GONE, view(priv, "priv_ly_useapp").getVisibility());
        view(priv, "priv_bt_no_apps_add").performClick();
        assertEquals(AddGameActivity.class.getName(), shadowOf(priv).getNextStartedActivity().getComponent().getClassName());
    }
}
