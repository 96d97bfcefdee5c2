/*
 * Runs off the main thread: it walks each type id from BroadcastHelper, collects that id's app
 * list from InitialData and calls setFlag for every listed package. MainHandler starts it on
 * MSG_CHECK_APPS. When the loop ends without an exception it stores appsChecked=true in the
 * activity's prefs, and that stops MainHandler and PtInitThread from starting it again.
 */
package old.com.pi1d.l6v.addgame;

import java.util.ArrayList;
import java.util.List;

import old.com.excelliance.kxqp.ui.InitialData;

// do checks
class AppCheckThread extends Thread {

    /**
     * Kept only to reach the activity's context and prefs.
     */
    private final MainHandler handler;

    AppCheckThread(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            BroadcastHelper helper = BroadcastHelper.getInstance();
            List<Integer> uids = helper.getTypeList();
            for (int uid : uids) {
                ArrayList<AppInfo> tempList = InitialData.getInstance(handler.activity.context).getAppList(
                        -1, uid);
                // uid 0 also takes the list of type 1
                if (uid == 0) {
                    ArrayList<AppInfo> publicTempList = InitialData.getInstance(
                            handler.activity.context).getAppList(1);
                    // getAppList may return null; in that case the type-1 list replaces it instead
                    // of being appended.
                    if (tempList != null) {
                        tempList.addAll(publicTempList);
                    } else {
                        tempList = publicTempList;
                    }
                }

                if (tempList != null && tempList.size() > 0) {
                    for (AppInfo appInfo : tempList) {
                        // Null and empty lists were skipped above; null entries inside a list are
                        // skipped here.
                        if (appInfo != null) {
                            helper.setFlag(uid, appInfo.getAppPackageName(), 24L,
                                    false);
                        }
                    }
                }
            }
            // 标记应用已经检测过
            if (handler.activity.prefs != null) {
                // Any exception in the loop jumps past this write, so appsChecked stays false and
                // the check runs again on a later launch.
                handler.activity.prefs.edit().putBoolean("appsChecked", true).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
