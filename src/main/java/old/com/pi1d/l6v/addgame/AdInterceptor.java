/*
 * Decides whether the current user still qualifies, from stored flags and the recorded first-use
 * time, returning true only on the same calendar day as that time. When the date check fails,
 * false is saved back as user_status, so later calls stop at the early status check. getDayStart
 * supplies the local-midnight boundaries the date check compares against.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class AdInterceptor {
    public static boolean shouldIntercept(Context proxyContext) {
        Log.d("AdInterceptor", "intercept: ");

        if (ObbUtil.getInstance().isChecked()) {
            return false;
        }

        // A missing user_status defaults to true, so only a previously saved false ends the check
        // here.
        boolean userStatus = SpUtil.get(proxyContext, "user_phone_info", "user_status", true);
        if (!userStatus) {
            return false;
        }

        Log.d("AdInterceptor", "AdInterceptor: style = " + GlobalConfig.getDefDisplayStyle(proxyContext));

        long newUser = SpUtil.get(proxyContext, "hello", "new_usr_time", 0L);
        long now = System.currentTimeMillis();
        // A missing new_usr_time reads as 0, whose next-day start lies long past, so the result
        // becomes false. Example: recorded at 10:00 and now 23:00 the same day, the next midnight
        // is still ahead and the status stays true.
        if (now > newUser) {
            Date nextDayStart = getDayStart(newUser, 1);
            if (now >= nextDayStart.getTime()) {
                userStatus = false;
            }
        } else {
            Date todayStart = getDayStart(newUser, 0);
            if (todayStart.getTime() >= now) {
                userStatus = false;
            }
        }

        if (userStatus) {
            int newUserVersion = SpUtil.get(proxyContext, "hello", "new_user_version", 410);
            if (newUserVersion < 410) {
                userStatus = false;
            }
        } else {
            SpUtil.put(proxyContext, "user_phone_info", "user_status", false);
        }
        return userStatus;
    }

    /**
     * Returns local midnight of the day afterDay days after time; afterDay 0 gives the start of
     * that same day.
     */
    public static Date getDayStart(long time, int afterDay) {
        Calendar calendar1 = Calendar.getInstance();
        Date date = new Date(time);
        calendar1.setTime(date);
        calendar1.add(Calendar.DATE, afterDay);
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);

        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        return calendar1.getTime();
    }
}
