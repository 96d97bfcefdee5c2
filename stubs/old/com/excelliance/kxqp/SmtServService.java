// Stand-in for the cloning platform's background service (SmtServService) that MainActivity binds
// through the RemoteService AIDL. It answers over the BroadcastHelper stand-in's state (running
// clones per space, stop one) and takes the intents the app sends it: white-list data to keep
// (".action.write.info.sp"), activity start/stop reports and app-use time (LifeCycleUtil), and the
// plain start (NetworkReceiver).
package old.com.excelliance.kxqp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import old.com.crashlog.RemoteService;
import old.com.pi1d.l6v.addgame.BroadcastHelper;

public class SmtServService extends Service {
    private static final String TAG = "SmtServService";
    /** The app's activities that are started and not yet stopped, as reported by LifeCycleUtil. */
    private final Set<String> startedActivities = new LinkedHashSet<>();

    private final RemoteService.Stub binder = new RemoteService.Stub() {
        @Override
        public List getAppList(int type) {
            List<HashMap<String, Object>> list = new ArrayList<>();
            SparseArray<HashMap<String, Object>> infos = BroadcastHelper.getInstance().getRunningAppMemoryInfos(type);
            for (int i = 0; i < infos.size(); i++) {
                list.add(infos.valueAt(i));
            }
            return list;
        }

        @Override
        public boolean isRunning(String pkg, int uid) {
            for (ActivityManager.RunningAppProcessInfo info : BroadcastHelper.getInstance().getRunningProcesses(uid)) {
                if (info.processName.equals(pkg)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void killPackage(String pkg, int uid) {
            BroadcastHelper.getInstance().forceStop(uid, pkg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onStartCommand: " + action);
        if (action == null) {
            return START_NOT_STICKY;
        }
        String pkg = getPackageName();
        if (action.equals(pkg + ".action.write.info.sp")) {
            String type = intent.getStringExtra("type");
            if (type != null) {
                getSharedPreferences("platform_info", MODE_PRIVATE).edit()
                        .putString(type, intent.getStringExtra("whitelist")).commit();
            }
        } else if (action.equals(pkg + ".action.add.start.activity")) {
            startedActivities.add(intent.getStringExtra("activity"));
        } else if (action.equals(pkg + ".action.remove.stop.activity")) {
            startedActivities.remove(intent.getStringExtra("activity"));
        } else if (action.equals(pkg + ".action.app_use_time")) {
            SharedPreferences sp = getSharedPreferences("platform_info", MODE_PRIVATE);
            long seconds = intent.getLongExtra("activityTime", 0L);
            sp.edit().putLong("app_use_time", sp.getLong("app_use_time", 0L) + seconds).commit();
        }
        return START_STICKY;
    }
}
