/*
 * Robolectric tests of the ad layer against the stub server's ad control. They cover a launch-slot
 * splash that reports dismissal, a VIP user who triggers no request or statistics, and a rewarded
 * ad going from request through dismissal. A reflection check confirms a mixing method over 154
 * long fields gives fixed results. Callbacks append to one events list, which each test compares
 * in order.
 */
package old.com.excelliance.kxqp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import old.com.addgame.anim.util.SplashAdManager;
import old.com.pi1d.l6v.addgame.GlobalConfig;
import old.com.pi1d.l6v.TestSupport;
import old.com.pi1d.l6v.addgame.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    private final List<String> events = new ArrayList<>();

    private final AdSplashCallBack splash = new AdSplashCallBack() {
        @Override
        public void onError(Ads_TongjiData data, String errorMessage, int errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalConfig.init(app);
        // the server's ad control (stubs/stubserver.adslots): launch slot 2 served by AdMob (9)
        TestSupport.waitForStatsStart(app);
    }

    /**
     * Idling the main looper five times lets callbacks that were posted by other callbacks run
     * before the asserts.
     */
    private void runMain() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void interstitialFromGridLaunchIsDismissed() {
        // The returned flag says the ad owns the launch. The only expected event is dismissed,
        // with no error.
        boolean adOwnsLaunch = new SplashAdManager(app, 2).fetchSplashAd(splash, false);
        runMain();
        assertTrue(adOwnsLaunch);
        assertEquals(Arrays.asList("dismissed"), events);
    }

    @Test
    public void vipUserGetsNoAdRequest() {
        // VIP status holds only while end_time, in seconds, lies ahead, so now plus 3600 keeps it
        // valid for an hour.
        SpUtil.put(app, "admob_award", "is_vip", 1);
        SpUtil.put(app, "admob_award", "end_time", (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 3600));
        assertFalse(new SplashAdManager(app, 2).fetchSplashAd(splash, false));
        runMain();
        assertTrue(events.isEmpty());
        // With no request made, nothing may be written to the ad_statistics preferences either.
        assertTrue(app.getSharedPreferences("ad_statistics", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void rewardedAdRewards() {
        // Factory type 9 and getAD(7) must yield a RewardAd, or the cast fails.
        RewardAd ad = (RewardAd) InitFactory.getFactoryByType(app, 9).getAD(7);
        ad.preload(app, new RewardAdCallback() {
            public void onRequest() { events.add("request"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onRewarded() { events.add("rewarded"); }
            public void onAdDismiss() { events.add("dismiss"); }
            public void onError(RewardAd.RewardError e) { events.add("error " + e); }
            public void onWarn(RewardAd.RewardError e) { events.add("warn " + e); }
            public void onRewardError(RewardAd.RewardError e) { events.add("rewardError " + e); }
        });
        runMain();
        // After preload and idling, the ad is loaded and no longer requesting. show must then give
        // reward before dismiss, with no warn or error events.
        assertTrue(ad.isLoaded());
        assertFalse(ad.isRequesting());
        ad.show();
        runMain();
        assertEquals(Arrays.asList("request", "loaded", "rewarded", "dismiss"), events);
    }

    /**
     * Returns a declared field made accessible, so private fields can be read and written.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void ahbMixesZzdcFields() throws Exception {
        Class<?> zzdc = Class.forName("old.com.google.android.gms.internal.ads.zzdc");
        Constructor<?> c = zzdc.getDeclaredConstructor();
        c.setAccessible(true);
        Object state = c.newInstance();
        Field[] fields = zzdc.getDeclaredFields();
        // Sorting by name gives each field a fixed index, and so a fixed start value ((i + 1)
        // times the constant), whatever order reflection returns the fields in.
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            fields[i].setLong(state, 0x9E3779B97F4A7C15L * (i + 1));
        }
        Class<?> ahb = Class.forName("old.com.google.android.gms.internal.ads.ahb");
        Constructor<?> ac = ahb.getDeclaredConstructor(zzdc);
        ac.setAccessible(true);
        Method mix = ahb.getMethod("a", byte[].class, byte[].class);
        mix.setAccessible(true);
        // The method is called with two null byte arrays, and only its effect on the state object
        // is checked.
        mix.invoke(ac.newInstance(state), null, null);
        // The XOR of all fields sums up the whole state in one value, beside the three fields
        // checked exactly.
        long xor = 0;
        for (Field f : fields) {
            xor ^= f.getLong(state);
        }
        // values worked out by applying ahb's 1000 statements in order to the same start values
        assertEquals(154, fields.length);
        assertEquals(-1096418906795577528L, field(zzdc, "zztu").getLong(state));
        assertEquals(-4968238831167304764L, field(zzdc, "zzoi").getLong(state));
        assertEquals(4348845675721775548L, field(zzdc, "zzpa").getLong(state));
        assertEquals(8613161434431777639L, xor);
    }
}
