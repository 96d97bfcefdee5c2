/*
 * Builds a JSON snapshot of the app's notification permission and channel states, stores it per
 * package in the check_notification_permission preferences, and uses it to decide whether to show
 * a dialog that sends the user to the system notification settings, and what that dialog says.
 * shouldShowPermissionDialog first saves the current app's snapshot, then combines the ignore,
 * already-shown and must_show flags for the given package. showPermissionDialog reads the stored
 * snapshot to name one disabled channel, clears must_show, and keeps a single open dialog in a
 * static field that its dismiss listener resets.
 */
package old.com.addgame.anim.util;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.List;

import old.com.pi1d.l6v.addgame.CustomNoticeDialogUtil;
import old.com.pi1d.l6v.addgame.SpUtil;
import old.com.addgame.anim.util.resource.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Cached on the first call with whatever Context was passed then; later calls reuse it
     * regardless of the Context they pass.
     */
    private static NotificationManager notificationManager;
    /**
     * The open dialog, if any; showPermissionDialog dismisses an earlier one before building a new
     * one, and the dismiss listener sets this back to null.
     */
    private static Dialog permissionDialog;

    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Maps "all" and each channel name to whether it is on, and adds data_sort (display order of
     * keys) and less_notification (true if any entry is off). Below API 26 only an empty data_sort
     * and less_notification false are added. Example: app enabled, channel A on, "其他通知" off gives
     * all:true, A:true, 其他通知:false, data_sort [all, A, 其他通知], less_notification true.
     */
    public static JSONObject getNotificationChannelState(Context context) {
        JSONObject state = new JSONObject();
        boolean lessNotification = false;
        JSONArray sort = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // 获取系统通知权限
                boolean ok = isNotificationEnabledForUid(context, context.getPackageName(), getAppUid(context));
                // Any one disabled entry sets less_notification to true, and nothing sets it back
                // to false.
                if (!ok) lessNotification = true;
                state.put("all", ok);
                sort.put("all");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 获取所有渠道
            List<NotificationChannel> channels = getNotificationManager(context).getNotificationChannels();
            if (channels != null) {
                for (NotificationChannel channel : channels) {
                    try {
                        String name = String.valueOf(channel.getName());
                        // A channel counts as enabled unless its importance is IMPORTANCE_NONE;
                        // two channels with the same name share one key, so the later one's state
                        // wins.
                        boolean enabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                        if (!lessNotification && !enabled) lessNotification = true;
                        state.put(name, enabled);
                        // "其他通知" is held back here and appended after the loop, so it is always
                        // last in data_sort.
                        if (!TextUtils.equals(name, "其他通知")) sort.put(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            if (state.has("其他通知")) {
                sort.put("其他通知");
            }
            state.put("data_sort", sort);
            state.put("less_notification", lessNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("NotificationHelper", "getNotificationChannels: " + state);
        return state;
    }

    /** 获取应用的UID */
    public static int getAppUid(Context context) {
        // Returned as -1 when the package lookup fails, and that -1 is then what
        // isNotificationEnabledForUid receives.
        int uid = -1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            uid = ai.uid;
            Log.i("ai.uid: ", "" + uid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public static boolean shouldShowPermissionDialog(Context context, String packageName) {
        // 保存当前应用的权限
        savePermission(context, context.getPackageName(), getNotificationChannelState(context).toString());
        String oldPermission = getStoredPermission(context, packageName);
        // 只需要在8.0以上且未被忽略的显示
        boolean shouldShow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isAppIgnored(context, packageName) && isAppAlreadyShown(context, packageName);
        if (shouldShow) {
            // 判断是否未弹过
            boolean noShowed = SpUtil.get(context, "check_notification_permission", "must_show_" + packageName, true);
            shouldShow = noShowed;
            if (oldPermission != null) {
                try {
                    // 判断是否有其他权限未打开
                    JSONObject state = new JSONObject(oldPermission);
                    // Past the gate, the dialog shows if it was never shown or if the stored
                    // snapshot has any disabled entry; unparsable JSON leaves the must_show result
                    // alone.
                    shouldShow = noShowed || state.optBoolean("less_notification", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return shouldShow;
    }

    protected static String getStoredPermission(Context context, String packageName) {
        return SpUtil.get(context, "check_notification_permission", "permission_" + packageName, (String) null);
    }
    public static boolean showPermissionDialog(final Context context, final String packageName, final NotificationDialogListener listener) {
        // 获得权限状态
        String oldPermission = getStoredPermission(context, packageName);
        JSONObject state = null;
        // Holds at most one name: the append is guarded by other.length() <= 0, so only the first
        // disabled channel in data_sort order is listed.
        StringBuffer other = new StringBuffer();
        String wxName = ResourceUtil.getString2(context, "wx_notification_permission");
        if (!TextUtils.isEmpty(oldPermission)) {
            try {
                state = new JSONObject(oldPermission);
                JSONArray sort = state.optJSONArray("data_sort");
                for (int i = 0; sort != null && i < sort.length(); i++) {
                    String key = sort.getString(i);
                    // Keys missing from the snapshot default to enabled, so they are never listed.
                    boolean enabled = state.optBoolean(key, true);
                    // 未开启的部分通知
                    if (!enabled && !TextUtils.equals("all", key) && !TextUtils.equals("data_sort", key) && other.length() <= 0 && !TextUtils.equals(wxName, key)) {
                        other.append(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        String title = ResourceUtil.getString2(context, "notification_permission_titile");
        // Newlines, tabs and spaces become HTML so Html.fromHtml keeps the layout; the dot is
        // wrapped last because its font tag contains a space that the earlier space replacement
        // would otherwise turn into &nbsp;.
        String contentHtml = String.format(ResourceUtil.getString2(context, "notification_permission_content"), "", ResourceUtil.getString2(context, "app_name"), wxName, other.length() > 0 ? ("\n·" + other) : "")
                .replaceAll("\n", "<br/>")
                .replaceAll("\t", "&emsp;")
                .replaceAll(" ", "&nbsp;")
                .replaceAll("·", "<strong><font color=\"#000000\">·</font></strong>");
        permissionDialog = CustomNoticeDialogUtil.getNoticeDialog(
                context,
                title,
                true,
                true,
                Html.fromHtml(contentHtml),
                false,
                ResourceUtil.getString2(context, "close"),
                ResourceUtil.getString2(context, "go_setting"),
                new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog d) {
                        if (listener != null) {
                            // Lets the listener tell in onDismiss that the user went to settings
                            // rather than closing.
                            listener.actionTaken = true;
                        }
                        // 前往设置界面
                        openAppNotificationSettings(context, packageName);
                        d.dismiss();
                    }
                },
                true,
                new CustomNoticeDialogUtil.CheckedCallback() {
                    @Override
                    public void onChecked(boolean checked) {
                        // Stores the ignore flag, which makes isAppIgnored true and so
                        // shouldShowPermissionDialog false on later calls.
                        SpUtil.put(context, "check_notification_permission", "ignore_" + packageName, checked);
                    }
                });
        // Clears must_show once the dialog exists, so later checks depend only on
        // less_notification.
        if (SpUtil.get(context, "check_notification_permission", "must_show_" + packageName, true)) {
            SpUtil.put(context, "check_notification_permission", "must_show_" + packageName, false);
        }
        Log.d("NotificationHelper", "showDialog: " + "aaaaaaaaa");
        permissionDialog.show();
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming Back, together with setCanceledOnTouchOutside(false), leaves the
                // buttons as the only way to close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) return true;
                return false;
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared field before the listener runs.
                permissionDialog = null;
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
        return true;
    }

    /**
     * Calls NotificationManager's non-public getService by reflection, then
     * areNotificationsEnabledForPackage(String, int) on the returned object. Any failure, such as
     * a missing method, leaves the default true, so an unknown state reads as enabled.
     */
    public static boolean isNotificationEnabledForUid(Context context, String pckName, int uid) {
        boolean enabled = true;
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            Class<?> mClass = mNotificationManager.getClass();
            Method getService = mClass.getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object iNotificationManager = getService.invoke(mNotificationManager);
            Method areNotificationsEnabledForPackage = iNotificationManager.getClass().getDeclaredMethod(
                    "areNotificationsEnabledForPackage", new Class[]{String.class, Integer.TYPE});
            areNotificationsEnabledForPackage.setAccessible(true);
            enabled = (Boolean) areNotificationsEnabledForPackage.invoke(iNotificationManager,
                    pckName, uid);
        } catch (Exception e) {
            // 反射失败时视为已开启
        }
        return enabled;
    }

    public static void openAppNotificationSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package goes under the extra key Settings reads for this action; if no activity
            // can start, the exception is only logged.
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppIgnored(Context context, String packageName) {
        return SpUtil.get(context, "check_notification_permission", "ignore_" + packageName, false);
    }

    public static void savePermission(Context context, String packageName, String permissionData) {
        SpUtil.put(context, "check_notification_permission", "permission_" + packageName, permissionData);
    }

    public static void saveAlreadyShown(Context context, String packageName, boolean shown) {
        SpUtil.put(context, "check_notification_permission", "alreadied_app_" + packageName, shown);
    }

    public static boolean isAppAlreadyShown(Context context, String packageName) {
        // With nothing saved, defaults to true for other packages and false for the current app;
        // saveAlreadyShown overrides this.
        boolean selfOrHome = !TextUtils.equals(context.getPackageName(), packageName);
        return SpUtil.get(context, "check_notification_permission", "alreadied_app_" + packageName, selfOrHome);
    }

    /**
     * Callers implement onDismiss and can read actionTaken, which the settings button sets before
     * dismissing.
     */
    public static abstract class NotificationDialogListener implements DialogInterface.OnDismissListener {
        // 是否执行了拿到系统设置的动作
        protected boolean actionTaken = false;
    }

}
