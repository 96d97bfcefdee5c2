/*
 * Builds a low-priority notification. On API 26 and up, when the app also targets 26 or higher, it
 * creates the Service channel at low importance and fills in the app-running subtext and the
 * background-running text. On API 16 to 25 it builds one with only the small icon. If building
 * fails or the system is older, a bare Notification is used, and priority is set to minimum on API
 * 16 and up, so a notification object is returned even when building fails.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

// NotificationHelper 类
public class NotificationHelper
{
    public static Notification createNotification(Context context)
    {
        Notification notification = null;
        try
        {
            // Resources are looked up by name, and a missing name yields id 0; for the strings,
            // getString then throws and the catch falls through to the bare notification.
            int iconId = context.getResources().getIdentifier("default_notification_icon", "drawable", context.getPackageName());
            if (context.getApplicationInfo().targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= 26)
            {
                int appName = context
                        .getResources()
                        .getIdentifier("app_name", "string", context.getPackageName());
                int noteBgRunning = context
                        .getResources()
                        .getIdentifier("note_background_running", "string", context.getPackageName());
                int appRunning = context
                        .getResources()
                        .getIdentifier("app_running", "string", context.getPackageName());
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                // Importance 2 is IMPORTANCE_LOW, which means no sound. Creating a channel that
                // already exists does not duplicate it, so this can run on every call.
                NotificationChannel notificationChannel = new NotificationChannel("Service", context.getResources().getString(appName), 2);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(context, "Service");
                // app_running is a format string whose single slot is filled with the app name.
                builder.setSubText(String.format(context.getString(appRunning), context.getString(appName)));
                builder.setContentText(context.getString(noteBgRunning));
                builder.setSmallIcon(iconId);
                notification = builder.build();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(iconId);
                notification = builder.build();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // 构建失败或版本过低时使用空通知
        try
        {
            if (notification == null)
            {
                notification = new Notification();
            }
            // PRIORITY_MIN applies to the pre-channel versions; on API 26 and up the channel
            // importance governs instead.
            if (Build.VERSION.SDK_INT >= 16)
            {
                notification.priority = Notification.PRIORITY_MIN;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return notification;
    }
}
