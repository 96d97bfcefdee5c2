package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static old.com.pi1d.l6v.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.android.billingclient.api.BillingClient;
import old.com.android.billingclient.api.Purchase;
import old.com.app.core.addgame.user.UserSession;
import old.com.app.core.addgame.vip.VipManager;
import old.com.crashlog.AppListManager;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.pi1d.l6v.addgame.GlobalConfig;
import old.com.pi1d.l6v.addgame.GoogleLoginUtil;
import old.com.pi1d.l6v.addgame.LoginDialogHelper;
import old.com.pi1d.l6v.addgame.LoginUtil;
import old.com.pi1d.l6v.addgame.PayNavActivity;
import old.com.pi1d.l6v.addgame.RewardVipActivity;
import old.com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP: the subscription screen, login after a purchase with the expiry check, the reward page. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * The Robolectric application of the current test; it is replaced before each test, so it is
     * set in setUp and not kept across tests.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalConfig.init(app);
        for (String pkg : new String[]{"com.android.vending", "com.google.android.gms"}) {
            installApp(app, pkg, null, null, false);
        }
        // Owned purchases live in a static list that outlives a test, so one test's purchase would
        // otherwise make the next test's user VIP.
        BillingClient.clearOwnedPurchases();
        UserSession.clearUserInfo(app);
        UserSession.setGoogleVipType(app, 0);
    }

    @After
    public void tearDown() {
        // The purchase test sets this account for the sign-in step; clearing it keeps later tests
        // from finding a signed-in Google account.
        System.clearProperty("gms.signin.account");
        BillingClient.clearOwnedPurchases();
    }

    /**
     * Throws if the id names no view or a view that is not a TextView, which fails the test at
     * once rather than letting it time out.
     */
    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResourceUtil.getViewId(a, id))).getText().toString();
    }

    /** The screens drop a tap within 500 ms (wall clock) of the one before. */
    private static void click(Activity a, String id) throws InterruptedException {
        // Sleeping before the click, not after, keeps any two calls 600 ms apart, even when the
        // earlier click was on another screen.
        Thread.sleep(600);
        a.findViewById(ResourceUtil.getViewId(a, id)).performClick();
    }

    @Test
    public void payScreenShowsCataloguePricesAndPurchaseEndsUnpaid() throws Exception {
        // BaseFragment's pay button ("ib_pay") for a signed-in user
        PayNavActivity pay = Robolectric.buildActivity(PayNavActivity.class, new Intent(app, PayNavActivity.class)).setup().get();
        // The SKU details are posted to the main looper, so the prices appear only once waitUntil
        // has run it; contains is used because the label holds more than the price.
        waitUntil("prices", () -> text(pay, "annual_price").contains("USD$59.99"));
        assertTrue(text(pay, "monthly_price").contains("USD$5.99"));
        assertEquals(View.GONE, pay.findViewById(ResourceUtil.getViewId(pay, "pay_price_rl3")).getVisibility());

        click(pay, "pay_now_btn");
        // launchBillingFlow posts USER_CANCELED to the main looper; idling delivers it to the
        // screen before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // the year purchase flow ran and came back without a purchase (report 96000, key4 2 = attempt)
        assertNull(ShadowToast.getTextOfLatestToast());
        waitUntil("the attempt stat", () -> {
            try {
                // Each line is one JSON event; an event counts when its keys object holds priKey1
                // 96000, priKey3 2 and priKey4 2. A missing file or half-written line throws and
                // reads as not yet.
                for (String line : Files.readAllLines(new File(app.getFilesDir(), "stub_events.jsonl").toPath())) {
                    JSONObject keys = new JSONObject(line).optJSONObject("keys");
                    if (keys != null && keys.optInt("priKey1") == 96000 && keys.optInt("priKey3") == 2 && keys.optInt("priKey4") == 2) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // not written yet: the stats pool uploads off the main thread
            }
            return false;
        });
        assertFalse(pay.isFinishing());
        assertFalse(VipManager.getInstance().isVipActive(app));
        // No VIP update broadcast of any kind may have gone out for a purchase that never
        // happened.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction(), sent.getAction().endsWith(".action.update.vip"));
        }

        // the trial entry (AdvFeaturesActivity's "free trial"): the trial server says no, and the user is told so
        PayNavActivity trial = Robolectric.buildActivity(PayNavActivity.class, new Intent(app, PayNavActivity.class).putExtra("from", "free_trial")).setup().get();
        click(trial, "pay_now_btn");
        waitUntil("the refusal", () -> ResourceUtil.getString2(app, "free_trial_toast_0").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedSkuQueryFallsBackToCachedPrices() throws Exception {
        PayNavActivity first = Robolectric.buildActivity(PayNavActivity.class, new Intent(app, PayNavActivity.class)).setup().get();
        waitUntil("prices", () -> text(first, "annual_price").contains("USD$59.99"));
        first.finish();
        // no Play Store now: the SKU query answers code 3, and again on both retries a second apart
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        PayNavActivity pay = Robolectric.buildActivity(PayNavActivity.class, new Intent(app, PayNavActivity.class)).setup().get();
        // Three seconds of looper time cover the first query and both retries, due about one and
        // two seconds after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(pay, "annual_price").contains("USD$59.99"));
        assertTrue(text(pay, "monthly_price").contains("USD$5.99"));
        assertEquals(View.VISIBLE, pay.findViewById(ResourceUtil.getViewId(pay, "pay_nav_info_ll")).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownedPurchaseTurnsVipOnAfterLoginAndExpiryCheck() throws Exception {
        // nanoTime makes the token unique, so a match among the server's kept checkorder requests
        // can only come from this run.
        String token = "token-" + System.nanoTime();
        Purchase purchase = new Purchase(SubscriptionManager.getInstance().getYearSku(), token, 1, true, "GPA.1");
        BillingClient.addOwnedPurchase(purchase);
        System.setProperty("gms.signin.account", "buyer@mail.example");
        PayNavActivity activity = Robolectric.buildActivity(PayNavActivity.class, new Intent(app, PayNavActivity.class)).setup().get();

        // PayDialog after a purchase: the login prompt, "Sign in with Google"
        LoginDialogHelper.showLogin(activity, purchase);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(ResourceUtil.getViewId(app, "rl_google_login")).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // MainActivity.onActivityResult hands the sign-in result to GoogleLoginUtil
        assertTrue(GoogleLoginUtil.getInstance(activity).onActivityResult(9999, new Intent()));
        assertEquals("buyer@mail.example", UserSession.getUserInfo().getGmail());
        // the order check refuses: the login reads as failed and the token is not taken as posted
        waitUntil("login result", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ResourceUtil.getString2(app, "google_login_failed"), ShadowToast.getTextOfLatestToast());
        boolean asked = false;
        // Any kept request carrying this token sets asked; the order of requests does not matter.
        for (JSONObject order : StubServer.kept("checkorder")) {
            asked |= token.equals(order.optString("purchaseToken"));
        }
        assertTrue(asked);
        assertTrue(UserSession.isTokenNotPosted(token));

        // MainActivity.onResume: the expiry check finds the auto-renewing purchase
        LoginUtil.getInstance(activity).checkExpire(activity);
        waitUntil("VIP", () -> VipManager.getInstance().isVipActive(app));
        assertEquals(3, UserSession.getUserInfo().getGoogleVipType());

        // With the list empty, the next expiry check finds no purchase and VIP must go off.
        BillingClient.clearOwnedPurchases();
        LoginUtil.getInstance(activity).checkExpire(activity);
        waitUntil("VIP off", () -> !VipManager.getInstance().isVipActive(app));
    }

    @Test
    public void rewardPageSyncsWatchedAdAddsPendingDayThatGetVipClaims() throws Exception {
        // Reward state on the stub server is keyed by the registered user id, so the SDK's
        // registration must finish before the id is read.
        TestSupport.waitForStatsStart(app);
        String uid = AppListManager.getInstance().getUserId();
        // Today's date makes the four watched ads count for today, which the page shows as 4/5
        // after it syncs.
        StubServer.putState("reward", uid, new JSONObject().put("day", LocalDate.now().toString()).put("watched", 4));
        // the reward tile (AppShortcutGridAdapter)
        RewardVipActivity page = Robolectric.buildActivity(RewardVipActivity.class, new Intent(app, RewardVipActivity.class)).setup().get();
        waitUntil("sync", () -> text(page, "tv_button_get_vip").equals("4/5"));
        String days = ResourceUtil.getString2(app, "days_unit");
        assertEquals("0" + days, text(page, "tv_pending_vip"));

        // With no pending day the claim must not reach the server: received stays 0.
        click(page, "tv_get_vip");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StubServer.state("reward", uid).optInt("received"));

        // One more ad makes 4 + 1 = 5 of 5, which turns into one pending day, yet VIP stays off
        // until that day is claimed.
        click(page, "rl_watch_videos");
        waitUntil("reward", () -> text(page, "tv_pending_vip").equals("1" + days));
        assertEquals("5/5", text(page, "tv_button_get_vip"));
        assertFalse(VipManager.getInstance().isVipActive(app));

        // The claim moves the day from pending to received (1 day), shows the count toast
        // formatted with 1 and turns VIP on.
        click(page, "tv_get_vip");
        waitUntil("claim", () -> text(page, "tv_received_vip").equals("1" + days));
        assertEquals("0" + days, text(page, "tv_pending_vip"));
        assertEquals(String.format(ResourceUtil.getString2(app, "get_vip_count"), 1), ShadowToast.getTextOfLatestToast());
        assertTrue(VipManager.getInstance().isVipActive(app));
    }
}
