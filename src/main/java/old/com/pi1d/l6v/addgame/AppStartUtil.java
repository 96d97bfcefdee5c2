/*
 * Starts a virtual app from the main screen after a chain of checks, and keeps a one-shot
 * auto-start preference. startIfAutoEnabled gates on that preference, and startWithCheck looks the
 * app up, then on the main thread runs the architecture check, multi-app install check, OBB dialog
 * and confirmation tip in turn, each continuing only through its callback. The final step shows
 * the launch animation, schedules its dismissal and calls startApp, which starts the app
 * asynchronously, reports a statistic and turns the auto-start flag off. mainHandler and
 * pendingLaunch are shared static state for that scheduling.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import old.com.crashlog.PlatSdk;
import old.com.addgame.anim.util.LaunchWindowAnimation;
import old.com.excelliance.kxqp.ui.InitialData;

public class AppStartUtil {
    /**
     * Main-looper handler whose handleMessage only defers to super, so it serves only to run
     * posted and delayed runnables on the UI thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Last dismiss runnable posted by launchApp, kept so the next launch can cancel it and only
     * one dismiss timer stays pending.
     */
    static Runnable pendingLaunch;

    /**
     * Looks the package up in InitialData for the given user; the result can be null, which
     * startWithCheck checks before going on.
     */
    public static AppInfo getAppInfo(Context context, int userId, String pkg) {
        return InitialData.getInstance(context)
                .getAppInfo(-1, userId, pkg, false);
    }
    /**
     * A null app does nothing. After a launch the auto-start flag is written false, so later
     * startIfAutoEnabled calls skip starting until the flag is set true again.
     */
    public static void startApp(Context context, AppInfo app) {
        if (app != null) {
            PlatSdk.getInstance().startAppAsync(context, app.getPath(),
                    app.getAppPackageName(), app.getUid(), true, true);
            // 添加统计 --- 在主界面启动应用
            StatisticsBuilder.create()
                    .newBean()
                    .withDescription("在主界面启动应用")
                    .withPriKey1(6000)
                    .withPriKey2(1)
                    .withStringKey1(AppReportBuilder.reportAutoStart(context, app, true))
                    .uploadImmediate(context);

            if (isAutoStartEnabled(context)) {
                setAutoStartEnabled(context, false);
            }
        }
    }


    public static void setAutoStartEnabled(Context context, boolean b) {
        SpUtil.put(context, "sundry_config", "auto_start_flag", b);
    }

    public static boolean isAutoStartEnabled(Context context) {
        // Defaults to true when never written, so auto-start is on until the first launch through
        // startApp clears it.
        return SpUtil.get(context, "sundry_config", "auto_start_flag", true);
    }
    public static void startIfAutoEnabled(Context context, int userId, String pkg) {
        boolean autoStartEnabled = isAutoStartEnabled(context);
        //根据自启配置判断是否启动
        if (autoStartEnabled) {
            startWithCheck(context, userId, pkg);
        }
    }


    /**
     * Work after the lookup is posted to mainHandler because the checks show dialogs; if any check
     * never calls back, the app is not started.
     */
    public static void startWithCheck(Context context, int userId, String pkg) {
        Log.d("PayPathUtil", "toStartWithCheck: uid = " + userId + " packageName = " + pkg);
        AppInfo appInfo = getAppInfo(context,userId,pkg);
        Log.d("PayPathUtil", "toStartWithCheck: appInfo = " + appInfo);
        if (appInfo != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Arm64Utils.getInstance().checkAndStartApp(context, appInfo.getAppPackageName(), new Arm64Utils.StartCallback() {
                        @Override
                        public void onStart() {
                            if (MultiAppStatusUtil.getInstance().checkMultiAppInstall(context, appInfo, null)) {
                                    ObbUtil.getInstance().showObbDialogWithRemind(context, appInfo.getAppPackageName(), new ObbUtil.ObbCallback() {
                                        @Override
                                        public void onContinue() {
                                            StartAppCheckUtil.showTip(context, appInfo, new StartAppCheckUtil.OnConfirmCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    launchApp();
                                                }
                                            });
                                        }
                                        final void launchApp() {
                                            LaunchWindowAnimation.getInstance()
                                                    .setAppInfo(appInfo)
                                                    .setKeepDialog(true)
                                                    .setIconHidden(false)
                                                    .startAppAnimation(context);

                                            // Cancels the dismiss timer of any earlier launch
                                            // before scheduling a new one, so an old timer cannot
                                            // close the new launch's dialog early.
                                            mainHandler.removeCallbacks(pendingLaunch);
                                            mainHandler.postDelayed(pendingLaunch = new Runnable() {
                                                @Override
                                                public void run() {
                                                    LaunchWindowAnimation.getInstance().dismissDialog();
                                                }
                                            }, TimeUnit.SECONDS.toMillis(100));
                                            // Called after the animation starts, so the animation
                                            // dialog is already up while the app launches.
                                            startApp(context, appInfo);
                                        }
                                    });
                            }
                        }
                    });
                }
            });
        }
    }

}
