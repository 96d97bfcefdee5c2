/*
 * Decides whether an interstitial splash ad may be shown for a numbered position and requests it
 * from an ad factory. Configuration (factory type, intervals, start minute, failure count) lives
 * in the "adSwitcher" preferences, and last-shown times live in "adSwitcherTime". Both are opened
 * once into static fields shared by every instance, in multi-process mode on API 11+.
 * fetchSplashAd runs the VIP, interception, timing (isTimeOk), network and failure-count checks in
 * that order before handing the callback to the ad.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import old.com.app.core.addgame.vip.VipManager;
import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.ads.InterstitialAd;
import old.com.pi1d.l6v.addgame.AdInterceptor;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.platform.game.GameHelper;

/**
 * 功能：广告管理
 */
public class SplashAdManager {
    /**
     * Null when the stored type yields no factory, in which case fetchSplashAd returns false.
     */
    AdsFactory splashFactory;
    private static SharedPreferences switchPrefs;
    private static SharedPreferences timePrefs;
    private Context context;
    private int position;

    public SplashAdManager(Context context, int position) {
        this.context = context;
        this.position = position;
        initPrefs(context);
        // Keys for this position are pref followed by a suffix such as "con", "time" or
        // "failedcount". The type read here is -1 when none is stored.
        String pref = InitFactory.getPref("sl", position);
        int spConStatus = switchPrefs.getInt(pref + "con", -1);
        splashFactory = InitFactory.getFactoryByType(context, spConStatus);
        Logger2.logDebug("AdManager", "AdManagerOfApp: position = " + position + " type = " + spConStatus + " mSplashFactory = " + splashFactory);
    }

    /**
     * Returns the timestamp of the given minutes after midnight on the calendar day of time, in
     * the default time zone; for example, 570 gives 09:30:00.000 that day.
     */
    public static long timeOfDayMillis(int minutes, long time) { //minutes 为开始时间的分钟数 time当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int hour = minutes / 60;
        int min = minutes % 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Uses the application context, so the static preferences don't hold on to an Activity.
     */
    private static void initPrefs(Context context) {
        if (switchPrefs == null) {
            switchPrefs = context.getApplicationContext().getSharedPreferences("adSwitcher",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        if (timePrefs == null) {
            timePrefs = context.getApplicationContext().getSharedPreferences("adSwitcherTime",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * Lays a grid of ti-minute slots anchored at startMin on now's day and returns true when
     * lastTime falls outside the slot holding now. For example, with start 09:00, ti 60 and now
     * 10:30, the slot is 10:00–11:00, so a lastTime of 09:45 gives true and 10:10 gives false. ti
     * must be positive or the division fails, and isTimeOk only calls this when it is.
     */
    public static boolean isOutsideInterval(int startMin, int ti, long now, long lastTime) {
        long startTime = timeOfDayMillis(startMin, now);
        long tiMillis = TimeUnit.MINUTES.toMillis(ti);
        long rightEndTime;
        long leftEndTime = 0L;
        if (startTime > now) {
            // When now is before the anchor, it steps back whole slots; for example, start 09:00,
            // now 07:30 and ti 60 give the slot 07:00–08:00.
            rightEndTime = startTime - ((startTime - now) / tiMillis) * tiMillis;
            leftEndTime = rightEndTime - tiMillis;
        } else {
            leftEndTime = ((now - startTime) / tiMillis) * tiMillis + startTime;
            rightEndTime = leftEndTime + tiMillis;
        }
        if (lastTime < leftEndTime || lastTime > rightEndTime) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTimeOk(String pref, Context context, boolean hot) {
        // VIP users and intercepted contexts never get ads.
        if (VipManager.getInstance().isVipActive(context)) {
            return false;
        }
        if (AdInterceptor.shouldIntercept(context)) {
            return false;
        }
        initPrefs(context);
        long diffMainTime = 0L;
        long lastTime = 0L;
        int minInterTime = 0, ti = -1, splashStartMinute = -1;
        diffMainTime = timePrefs.getLong("main_splash_last_time", 0);
        minInterTime = switchPrefs.getInt(pref + "minInterTime", 0);
        long time = System.currentTimeMillis();
        // Math.abs makes a clock set backwards count as elapsed time too.
        diffMainTime = Math.abs(time - diffMainTime);
        // minInterTime is read from this position's keys but is also applied against the main
        // splash's last time. As a result, no ad shows within minInterTime minutes of either.
        if (diffMainTime < TimeUnit.MINUTES.toMillis(minInterTime)) {
            Log.d("AdManager", "getTimeIsOk: diffMainTime limit");
            return false;
        }
        lastTime = timePrefs.getLong(pref + "lasttime", 0);
        long diffTime = time - lastTime;
        if (Math.abs(diffTime) < TimeUnit.MINUTES.toMillis(minInterTime)) {
            Log.d("AdManager", "getTimeIsOk: minInterTime limit");
            return false;
        }
        // Positions "sl_2" and "sl_3" keep separate intervals for hot and cold starts, and every
        // other position uses one "time" key.
        if (TextUtils.equals(pref, "sl_3") ||
                TextUtils.equals(pref, "sl_2")) {
            if (hot) {
                ti = switchPrefs.getInt(pref + "hottime", -1);
            } else {
                ti = switchPrefs.getInt(pref + "codetime", -1);
            }
        } else {
            ti = switchPrefs.getInt(pref + "time", -1);
        }
        splashStartMinute = switchPrefs.getInt(pref + "splashStartMinute", -1);
        Log.d("AdManager", "ti:" + ti + "  lastTime:" + lastTime + " minInterTime : " + minInterTime + " splashStartMinute:" + splashStartMinute);
        boolean timeIsOk = true;
        // A lastTime of 0 means never shown, so the interval checks are skipped and the result is
        // true. Otherwise, a missing interval (-1) or an interval of 0 always fails.
        if (lastTime != 0) {
            if (splashStartMinute == -1) {
                // Without a start minute, the rule is plain elapsed time: ti 30 needs more than 30
                // minutes since lastTime.
                timeIsOk = ti > 0 && Math.abs(diffTime) > TimeUnit.MINUTES.toMillis(ti);
            } else {
                timeIsOk = ti > 0 && isOutsideInterval(splashStartMinute, ti, time, lastTime);
            }
        }
        Log.v("AdManager", "pref:" + pref + " timeIsOk:" + timeIsOk);
        return timeIsOk;
    }

    public boolean fetchSplashAd(AdSplashCallBack callBack, boolean hot) {
        Logger2.logDebug("AdManager", "fetSplashAd: ");
        if (splashFactory == null) {
            return false;
        }
        if (VipManager.getInstance().isVipActive(context)) {
            return false;
        }
        if (AdInterceptor.shouldIntercept(context)) {
            return false;
        }
        String pref = InitFactory.getPref("sl", position);
        boolean timeIsOk = isTimeOk(pref, context, hot);
        if (!timeIsOk) {
            return false;
        }

        boolean networkConnected = GameHelper.getIntance().isNetworkConnected(context);
        if (!networkConnected) {
            return false;
        }

        // The counter grows by one for each request made from here, before the ad is asked.
        int failedCount = switchPrefs.getInt(pref + "failedcount", 0);
        // Once the limit is reached, the counter is reset and lasttime is set to now, so isTimeOk
        // blocks this position for a full interval. For example, with a limit of 3, the fourth
        // call takes this branch.
        if (failedCount >= InitFactory.failedMaxCount) {
            SharedPreferences.Editor failedEditor = switchPrefs.edit();
            failedEditor.putInt(pref + "failedcount", 0).apply();
            timePrefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
            Logger2.logError("AdManager", "failed to:" + failedCount);
            return false;
        }
        switchPrefs.edit().putInt(pref + "failedcount", (failedCount += 1)).apply();
        Log.v("AdManager", "fetSplashAd\t" + " failed_count:" + failedCount);

        Logger2.logDebug("AdManager", "fetSplashAd: mSplashFactory = " + splashFactory);
        if (splashFactory != null) {
            // The type-2 ad is cast to InterstitialAd. Positions 2 and 3 get place ids 5 and 6,
            // and other positions keep the ad's own id.
            final InterstitialAd interstitialAd = (InterstitialAd) splashFactory.getAD(2);
            if (interstitialAd != null) {
                switch (position) {
                    case 2:
                        interstitialAd.setPlaceId(5);
                        break;
                    case 3:
                        interstitialAd.setPlaceId(6);
                        break;
                    default:
                        break;
                }
                interstitialAd.applyInterstitialAd(context, callBack);
                // true only means the request was handed to the ad; the outcome arrives through
                // callBack.
                return true;
            } else {
                Log.e("AdManager", "adsFactory have not splash ad !");
                return false;
            }
        }
        return false;
    }


}
