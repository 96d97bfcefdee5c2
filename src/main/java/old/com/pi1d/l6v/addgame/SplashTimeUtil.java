/*
 * Decides whether a splash screen is due from the current time, the last show time and a stored
 * anchor time in the adSwitcher preferences. initSplashStartTime writes the anchor only once, as
 * today's date at a given minute of the day. shouldShowSplash moves the anchor along period-minute
 * boundaries and returns true when the next boundary has passed and at least configT minutes
 * separate now from lastTime. It also returns true when the clock reads at least configT minutes
 * behind lastTime. With no anchor it returns false.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class SplashTimeUtil {
    /**
     * 按分钟设置启动时间
     *
     * @param totalMinuteTime 一天的总分钟数
     */
    public static void initSplashStartTime(Context context, int totalMinuteTime) {
        SharedPreferences sp = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // 是否已经初始化过定制启动时间
        boolean isUsed = sp.getBoolean("is_pri_minute_used", false);
        // 如果没初始化过就按定制的时间执行
        if (!isUsed) {
            // 现在是到了某一天的什么时候
            long currentTiem = System.currentTimeMillis();
            // 设到了某一天的某个时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTiem);
            // 初始化时间:几点钟>>>
            int hour = totalMinuteTime / 60;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            // 初始化时间：几分钟
            calendar.set(Calendar.MINUTE, totalMinuteTime - hour * 60);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTiem = calendar.getTimeInMillis();
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("is_pri_minute_used", true)
                    .putLong("splash_start_time", startTiem).commit();
        }
    }

    /**
     * @param period   enterBackTime 启动间隔分钟数
     */
    public static boolean shouldShowSplash(Context context, int period, long lastTime, int configT) {
        SharedPreferences preferences = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        long spt = preferences.getLong("splash_start_time", 0);
        int hPeriod = preferences.getInt("splash_last_period", 0);
        if (hPeriod != period) {
            preferences.edit().putInt("splash_last_period", period).commit();
        }
        // The stored period wins for this call while the new one is saved, so a changed period
        // applies from the next call; with nothing stored and period 0, 12 minutes is used.
        period = hPeriod != 0 ? hPeriod : period;
        period = period == 0 ? 12 : period;

        // 现在是到了某一天的什么时候
        long cTime = System.currentTimeMillis();
        Log.v("SplashTimeUtil", "cur minus start>>>>" + ((cTime - spt) / 60000));
        // 判断有没有设置启动时间
        if (spt > 0) {
            if (lastTime < spt) {
                boolean rs = cTime >= spt && (cTime - lastTime) >= configT * 60 * 1000;
                if (cTime < lastTime && (lastTime - cTime) >= configT * 60 * 1000) {
                    // 将启动时间按周期回退到当前时间之前
                    long startTime = spt - ((spt - cTime) / (1000 * period * 60) + 1) * period * 60 * 1000;
                    preferences.edit().putLong("splash_start_time", startTime).commit();
                    rs = true;
                }
                return rs;
            } else {
                if (cTime < lastTime && (lastTime - cTime) >= configT * 60 * 1000) {
                    if (cTime < spt) {
                        // 将启动时间按周期回退到当前时间之前
                        long startTime = spt - ((spt - cTime) / (1000 * period * 60) + 1) * period * 60 * 1000;
                        preferences.edit().putLong("splash_start_time", startTime).commit();
                    }
                    return true;
                } else {
                    // First boundary strictly after lastTime: with the anchor at 09:00, lastTime
                    // at 10:10 and a 60-minute period, 70/60 = 1, plus 1 is 2, giving 11:00.
                    long nearest = spt + ((lastTime - spt) / (1000 * period * 60) + 1) * period * 60 * 1000;
                    Log.v("SplashTimeUtil", "nearest minus last>>>>" + ((nearest - lastTime) / 60000));
                    // 纠正启动时间
                    preferences.edit().putLong("splash_start_time", nearest).commit();
                    if (cTime > nearest && (cTime - lastTime) >= configT * 60 * 1000) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
