/*
 * Shows the shortcut notice dialog and, on request, opens a settings screen for this app.
 * showShortcutNotice returns at once if the "not_remind" preference is set. Otherwise it builds
 * one of two dialog variants by type and keeps it in a static field, so a new call dismisses the
 * old dialog. In the permission variant the right button calls openInstalledAppOrSettings, which
 * prefers a device-specific activity from PermissionConfigUtil and otherwise opens the system
 * app-details screen for this package. The static notRemindChosen carries the checkbox state from
 * the dialog into the left-button handler.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;

public class NoticeUtil {

    /**
     * Reset to false on every showShortcutNotice call. Only the check callback of the permission
     * variant changes it, and the left button persists it.
     */
    private static Boolean notRemindChosen;

    /**
     * At most one notice is kept; a new one dismisses a visible predecessor.
     */
    private static Dialog noticeDialog;

    public static void openInstalledAppOrSettings(Context context) {
        GameHelper deviceInfo = GameHelper.getIntance();
        // The device key is brand and model joined by an underscore, then trimmed, lowercased and
        // stripped of spaces, so "Brand X" and "Model 7" become "brandx_model7".
        String deviceString = deviceInfo.getBrand() + "_" + deviceInfo.getModel();
        deviceString = deviceString.trim()
                .toLowerCase()
                .replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + deviceString);
        LinkInfo linkInfo = PermissionConfigUtil.getPermissionInfo(deviceString);
        // The configured entry is used only if its package (getUrl) actually contains the activity
        // named by getContent; otherwise the code falls back to the settings screen.
        if (linkInfo != null &&
                PermissionConfigUtil.isActivityInPackage(context, linkInfo.getUrl(),
                        linkInfo.getContent())) {
            Intent intent1 = new Intent();
            ComponentName cn = new ComponentName(linkInfo.getUrl(), linkInfo.getContent());
            intent1.setComponent(cn);
            context.startActivity(intent1);
        } else {
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two branches cover every SDK level: the app-details action from level 9 up, and
            // the settings class by name on 8 and below.
            if (Build.VERSION.SDK_INT >= 9) {
                intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent1.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent1.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A failed launch is logged rather than thrown, so the caller carries on.
            try {
                context.startActivity(intent1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }
        }
    }

    public static void showShortcutNotice(final Context context, int type, final String pkgName) {
        final SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        boolean notRemind = sp.getBoolean("not_remind", false);
        // While not_remind is true, this returns before any dialog of either type is built.
        if (notRemind) {
            return;
        }
        notRemindChosen = false;
        final String titleString = ResourceUtil.getString2(context, "notice_title");
        String leftString, rightString;
        String contentString;
        // Type 1 is the first-time variant, with no left label and a right button that finishes
        // the host activity. Any other type is the permission variant, with both labels, a check
        // callback and statistics uploads.
        final boolean firstFlag = type == 1;
        if (firstFlag) {
            String formatString = ResourceUtil.getString2(context, "shortcut_first_notice");
            leftString = "";
            rightString = ResourceUtil.getString2(context, "goto_desktop");
            contentString = String.format(formatString, ResourceUtil.getString2(context, "app_name"));
        } else {
            String formatString = ResourceUtil.getString2(context, "shortcut_permission");
            leftString = ResourceUtil.getString2(context, "has_started");
            rightString = ResourceUtil.getString2(context, "go_started");
            contentString = String.format(formatString, ResourceUtil.getString2(context, "app_name"));
        }
        // A failing dismiss is printed and ignored, so the new dialog is still built.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            try {
                noticeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        noticeDialog = CustomNoticeDialogUtil.getSimpleDialog(context, titleString, true,
                contentString, firstFlag, leftString, rightString, new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            // Stores the checkbox choice. An unchecked box removes the key rather
                            // than writing false, which reads the same through the false default
                            // above.
                            if (notRemindChosen) {
                                sp.edit().putBoolean("not_remind", true).apply();
                            } else {
                                sp.edit().remove("not_remind").apply();
                            }
                            dialog.dismiss();
                            // Only the permission variant records a statistics event here: key
                            // 10000 with the package name, and only when a package name was given.
                            if (!firstFlag) {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    StatisticsBuilder.create().newBean()
                                            .withDescription("创建桌面快捷方式成功")
                                            .withPriKey1(10000)
                                            .withStringKey1(pkgName)
                                            .upload(context);
                                }
                            }
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            // In the first-time variant the dialog is closed and the activity
                            // finished only when the context is an Activity; otherwise the click
                            // does nothing.
                            if (type == 1) {
                                boolean result = context instanceof Activity;
                                Log.d("NoticeUtil", "result = " + result);
                                if (result) {
                                    dialog.dismiss();
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                }

                            } else {
                                // Opens settings before dismissing, then records key 11000 for the
                                // package if one was given.
                                NoticeUtil.openInstalledAppOrSettings(context);
                                dialog.dismiss();
                                if (!TextUtils.isEmpty(pkgName)) {
                                    StatisticsBuilder.create().newBean()
                                            .withDescription("创建桌面快捷方式失败")
                                            .withPriKey1(11000)
                                            .withStringKey1(pkgName)
                                            .upload(context);
                                }
                            }

                        }
                    }
                }, !firstFlag, firstFlag ? null : new CustomNoticeDialogUtil.CheckedCallback() {
                    @Override
                    public void onChecked(boolean checked) {
                        // Only the permission variant gets this callback, so in the first-time
                        // variant notRemindChosen stays false and a left click clears not_remind.
                        notRemindChosen = checked;
                    }
                });
        if (noticeDialog != null && !noticeDialog.isShowing()) {
            // Touching outside does not close the dialog, so the user has to pick one of its
            // buttons.
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();
        }


    }

}
