/*
 * Reacts to system broadcasts: connectivity and media-mounted changes, boot, time or date changes,
 * and a package-scoped stop-animation action. Once a network is available, it restarts a 10 s
 * delayed check that may start CrashLogService with checkPeriod, and it also starts a service
 * named by string. A connectivity change further starts a background thread that initializes the
 * game VM if needed and forwards the intent to a fixed package list. Time changes reset a stored
 * query time to 0, and the stop action dismisses the launch animation dialog if it is being kept.
 */
package old.com.pi1d.l6v.addgame;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import old.com.crashlog.CrashLogService;
import old.com.addgame.anim.util.LaunchWindowAnimation;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive and read by checkHandler, so the delayed check uses the context from
     * the most recent broadcast.
     */
    private static Context appContext;
    /**
     * Message 0 runs the deferred check. It returns early unless a network is active, available
     * and connected. It then starts the service when on Wi-Fi, when no check time is stored, when
     * the clock is behind the stored time, or when at least a day has passed. For example, with
     * the last check at T and now at T+23h on mobile data it skips; at T+24h or later it starts
     * the service.
     */
    private static Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.d("Notification2Receiver", "Notification2Receiver handleMessage enter");
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return;
            }
            Log.d("Notification2Receiver", "Notification2Receiver handleMessage networkInfo != null");
            if (!(info.isAvailable() && info.isConnected())) {
                return;
            }
            // MODE_MULTI_PROCESS on API 11 and later makes check_time written by another process
            // get re-read.
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : 0);
            long lastCheckTime = sharedPreferences.getLong("check_time", 0);
            long currentTimeMillis = System.currentTimeMillis();
            // The currentTimeMillis < lastCheckTime test covers a clock set backward, which would
            // otherwise block checks until the old time plus a day.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || lastCheckTime == 0 || currentTimeMillis < lastCheckTime || currentTimeMillis >= lastCheckTime + AlarmManager.INTERVAL_DAY) {
                Intent intent = new Intent(appContext.getPackageName() + ".action.smtmasrv");
                intent.setComponent(new ComponentName(appContext.getPackageName(), CrashLogService.class.getName()));
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("checkPeriod", true);
                // Any failure to start the service is ignored.
                try {
                    appContext.startService(intent);
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Set by the forwarding thread while it runs, so another connectivity change does not start a
     * second thread.
     */
    public static boolean syncing;
    public static boolean enabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        Log.d("Notification2Receiver", "Notification2Receiver onReceive enter");
        appContext = context;
        // A null intent, or one without an action, is ignored.
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action == null) {
            return;
        }
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") || action.equals("android.intent.action.MEDIA_MOUNTED")) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            boolean available = false;
            if (info != null) {
                available = info.isAvailable();
            }
            if (available) {
                // Removing any pending message 0 first means a burst of changes leads to a single
                // check, 10 s after the last of them.
                checkHandler.removeMessages(0);
                checkHandler.sendEmptyMessageDelayed(0, 10000);
                try {
                    Intent serviceIntent = new Intent("com.excelliance.kxqp.action.SmtServService");
                    serviceIntent.setComponent(new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService"));
                    context.startService(serviceIntent);
                } catch (Exception e) {
                }
            }
            // Only CONNECTIVITY_CHANGE starts the thread, and only when none is running;
            // media-mounted stops after the service start.
            if (!syncing && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                new Thread() {
                    @Override
                    public void run() {
                        ArrayList<String> packages;
                        syncing = true;
                        // Initializes the game VM first when GameUtil reports it as not loaded.
                        // The thread then forwards the original broadcast intent to the one
                        // package in the list through BroadcastHelper.
                        if (!GameUtil.isPtLoaded()) {
                            GameUtil.vmInit(appContext);
                        }
                        packages = new ArrayList<>();
                        packages.add("com.tencent.mm");
                        BroadcastHelper.getInstance().sendToPackages(intent, packages);
                        syncing = false;
                    }
                }.start();
                return;
            }
            return;
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            try {
                Intent serviceIntent = new Intent("com.excelliance.kxqp.action.SmtServService");
                serviceIntent.setComponent(new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService"));
                context.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if (action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.DATE_CHANGED")) {
            // Mode 4 is MODE_MULTI_PROCESS. commit writes synchronously, so last_time is stored as
            // 0 before onReceive returns.
            context.getSharedPreferences("timeToQuery", Build.VERSION.SDK_INT >= 11 ? 4 : 0).edit().putLong("last_time", 0).commit();
        } else if (action.equals(context.getPackageName() + ".b64.action.stop.animation") && LaunchWindowAnimation.getInstance().getKeepDialog()) {
            // The stop action acts only while the launch animation is keeping its dialog; it
            // clears that flag before dismissing.
            LaunchWindowAnimation.getInstance().setKeepDialog(false).dismissDialog();
        }
    }
}
