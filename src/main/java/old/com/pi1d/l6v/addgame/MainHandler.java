/*
 * Dispatches MainActivity's delayed main-thread work by message code: it starts PtInitThread or
 * AppCheckThread, retries checkPluginsAndLoad and deletes the temporary sync lock. MSG_DELETE_TEMP
 * deletes the lock at once or, when it exists, hands deletion to MSG_DELETE_TEMP2 after 2 s; it
 * then starts CrashLogService according to arg1 and finally builds the app cache. Every case
 * reaches the activity through the final activity field.
 */
package old.com.pi1d.l6v.addgame;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import old.com.crashlog.CrashLogService;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;

class MainHandler extends Handler {

    static final int MSG_DELETE_TEMP = 1;
    static final int MSG_KILL_ALL_PROCESS = 2;
    /**
     * Private because only this class posts it, from the MSG_DELETE_TEMP case.
     */
    private static final int MSG_DELETE_TEMP2 = 3;
    static final int MSG_DELETE_TEMP3 = 4;
    static final int MSG_PT_INIT = 6;
    static final int MSG_CHECK_APPS = 8;

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PT_INIT: {
                new PtInitThread(this).start();
                break;
            }
            case MSG_CHECK_APPS:{
                // Defaults to true while prefs is null, so no check thread starts before onCreate
                // has loaded the prefs.
                boolean checked = true;
                if (activity.prefs != null) {
                    checked = activity.prefs.getBoolean("appsChecked", false);
                }
                Log.d("MainActivity", "MSG_CHECK_APPS = " + checked);
                if (checked) {
                    return;
                }
                new AppCheckThread(this).start();
            } break;
            case MSG_DELETE_TEMP: {
                int mode = msg.arg1;
                File lockFile = new File(GameHelper.getTmpSyncDir(activity.context));
                // While the lock exists, deletion moves to MSG_DELETE_TEMP2 with the same mode;
                // removeMessages keeps only one pending.
                if (lockFile.exists()) {
                    activity.handler.removeMessages(MainHandler.MSG_DELETE_TEMP2);
                    Message msg2 = activity.handler.obtainMessage(MainHandler.MSG_DELETE_TEMP2);
                    msg2.arg1 = mode;
                    activity.handler.sendMessageDelayed(msg2, 2000L);
                } else {
                    lockFile.delete();
                    // Mode 1 (not the first start) starts the service here only when no lock
                    // existed; with a lock, MSG_DELETE_TEMP2 starts it 2 s later.
                    if (mode == 1) { //删除锁同时重启deskmaster
                        Intent intentSMaster = new Intent(activity.context.getPackageName() + ".action.smtmasrv");
                        intentSMaster.setPackage(activity.context.getPackageName());
                        ComponentName masterComp = new ComponentName(activity.context.getPackageName(),
                                CrashLogService.class.getName());
                        intentSMaster.setComponent(masterComp);
                        try {
                            activity.startService(intentSMaster);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Mode 0 starts the service here whether or not a lock existed; MSG_DELETE_TEMP2
                // then only deletes the lock.
                if (mode == 0) { //不删除锁检测deskmaster是否运行,否则重启
                    Intent intentSMaster = new Intent(activity.context.getPackageName() + ".action.smtmasrv");
                    ComponentName masterComp = new ComponentName(activity.context.getPackageName(),
                            CrashLogService.class.getName());
                    intentSMaster.setComponent(masterComp);
                    intentSMaster.setPackage(activity.context.getPackageName());
                    try {
                        activity.startService(intentSMaster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppListManager gameResManager = AppListManager.getInstance();
                gameResManager.initContext(activity);
                // The app cache is requested on every MSG_DELETE_TEMP, whatever happened with the
                // lock.
                activity.cacheLocalApps();
            } break;
            case MSG_KILL_ALL_PROCESS:
                // The retry path passes false so the plugin directory is not scanned again.
                activity.checkPluginsAndLoad(false);
                break;
            case MSG_DELETE_TEMP2: {
                File lockFile = new File(GameHelper.getTmpSyncDir(activity.context));
                lockFile.delete();
                int mode = msg.arg1;
                if (mode == 1) { //删除锁同时重启deskmaster
                    Intent intentSMaster = new Intent(activity.context.getPackageName() + ".action.smtmasrv");
                    intentSMaster.setPackage(activity.context.getPackageName());
                    ComponentName masterComp = new ComponentName(activity.context.getPackageName(),
                            CrashLogService.class.getName());
                    intentSMaster.setComponent(masterComp);
                    try {
                        activity.startService(intentSMaster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } break;
            case MSG_DELETE_TEMP3:{
                try {
                    File lockFile = new File(GameHelper.getTmpSyncDir(activity.context));
                    // Any failure is ignored; this message only ever deletes the lock.
                    lockFile.delete();
                } catch (Exception e) {}
            } break;
        }
    }

}
