/*
 * Talks to a companion assistant package (host package name plus ".b32") for permission handling.
 * Most calls first check through isInstalled that the assistant is present, then either query its
 * content provider by method name ("check_permissions", "check_can_request_package_installs",
 * "uninstall_app") or start its permission activity with extras carrying a semicolon-separated
 * permission list. checkPermissions ties these together: it queries, requests what is missing,
 * then runs checkAssistantStatus, which can raise the association-start dialog. State is shared
 * through static fields and the "permission_config" and "sundry_config" preferences, whose
 * "AssociationStart" flag both the dialog and isInstalled update.
 */
package old.com.pi1d.l6v.addgame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.permissionhint.AppInfo;
import old.com.pi1d.l6v.permissionhint.PhoneModelInfo;
import old.com.pi1d.l6v.permissionhint.SystemInfo;

public class AssistantHelper {
    private static String assistantPackage;
    /**
     * The association dialog currently up, so a second showAssociationDialog call while it shows
     * returns true instead of opening another; cleared in the dismiss listener when a callback was
     * given.
     */
    private static Dialog dialog;
    /**
     * Lazy copy of the "change_assistants_vm_flag" preference: null means not read yet, and once
     * set true it is kept true both here and in preferences.
     */
    private static Boolean vmChanged;
    /**
     * Used by checkAssistantStatus to tell the caller of checkPermissions when the association
     * dialog closes.
     */
    public interface AssistantCallback {
        /**
         * dialog被关闭
         */
        void onDismissed();
    }

    /**
     * 请求多开助手权限
     * @param permissions 需要申请的权限(;隔开)
     * @param assistantCallback dialog关闭回调
     * @return 权限请求bundle
     */
    public static Bundle checkPermissions(Context context, String permissions, AssistantCallback assistantCallback){
        // Returns an empty Bundle when the assistant is absent, null if anything throws, otherwise
        // the provider's answer, which may itself be null.
        Log.d("AssistantHelper", "checkAssistantPermission: ");
        if (!isInstalled(context)) {
            return new Bundle();
        }

        Bundle bundle = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getProviderUri(context);
            // The provider replies with a Bundle keyed by permission name, each holding a granted
            // boolean, which collectMissingPermissions reads.
            bundle = contentResolver.call(uri, "check_permissions", permissions, null);
            Log.d("AssistantHelper", "checkAssistantPermission: bundle = " + bundle);
            if (bundle != null) {
                String missingPermissions = collectMissingPermissions(context, permissions, bundle);
                Log.d("AssistantHelper", "checkAssistantPermission: stringBuilder = " + missingPermissions);
                if (!TextUtils.isEmpty(missingPermissions)) {
                    requestPermissions(context, missingPermissions);
                }
            }
            // Runs even when the provider returned null, so the association dialog can still
            // appear in that case.
            checkAssistantStatus(context, assistantCallback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d("AssistantHelper", "checkAssistantPermission: exception = " + throwable.getMessage());
            return null;
        }
        return bundle;
    }

    /**
     * 查询缺失的权限
     * @param permissions 需要查询的权限(;隔开)
     * @return 缺失的权限(;隔开)
     */
    public static String queryMissingPermissions(Context context, String permissions){
        Bundle bundle = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = getProviderUri(context);
        // Unlike checkPermissions there is no install check first; a failing call is only printed
        // and leaves the bundle null, giving a null result.
        try {
            bundle = contentResolver.call(uri, "check_permissions", permissions, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AssistantHelper", "checkAssistantPermission: bundle = " + bundle);
        // Null means the provider gave no answer; an empty string means every permission was
        // granted or the assistant is missing.
        if (bundle != null) {
            String missingPermissions = collectMissingPermissions(context, permissions, bundle);
            Log.d("AssistantHelper", "getAssistantPermissions: " + missingPermissions);
            return missingPermissions;
        }
        return null;
    }


    /**
     * 搜索权限列表中，没被授权的权限列表
     * @param permissions 所有权限列表(;隔开)
     * @param bundle 权限请求结果bundle
     * @return 没被授权的权限列表(;隔开)
     */
    public static String collectMissingPermissions(Context context, String permissions, Bundle bundle) {
        Log.d("AssistantHelper", "getNoPermissionStatus: ");
        if (!isInstalled(context)) {
            return "";
        }

        // Example: "a;b" with a bundle holding only a=true gives "b;", because a missing key reads
        // as false; a non-empty result always ends with ";".
        String[] permissionList = permissions.split(";");
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < permissionList.length; index ++) {
            boolean permissionStatus = bundle.getBoolean(permissionList[index]);
            Log.d("AssistantHelper", "getNoPermissionStatus: permissionStatus " + permissionStatus + ", " + permissionList[index]);
            // Absent keys count as not granted, so any permission the provider did not report is
            // treated as missing.
            if (!permissionStatus) {
                stringBuilder.append(permissionList[index]);
                stringBuilder.append(";");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Starts the assistant's permission activity with a "preStart" extra and no permission list; a
     * missing assistant or a failed start is ignored.
     */
    public static void preStartAssistant(Context context){
        Log.d("AssistantHelper", "preStartBit32Apk: ");
        if (!isInstalled(context)) {
            return;
        }
        try {
            Intent intent = buildAssistantIntent(context);
            intent.putExtra("preStart", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示联想启动权限弹窗
     * 在soced32先启动分身助手的Activity会弹系统关联启动弹窗
     */
    public static boolean showAssociationDialog(Context context, AssistantCallback assistantCallback) {
        // The flag is written true on dismiss when the user ticked the checkbox, and reset to
        // false by isInstalled when the assistant is gone; while true, no dialog is shown and
        // false is returned.
        Boolean booleanValue = SpUtil.get(context, "permission_config", "AssociationStart", false);
        Log.d("AssistantHelper", "showDialogForAssociationStart: " + booleanValue);
        if (booleanValue) {
            return false;
        }

        //动态获取提示文案
        PhoneModelInfo phoneModelInfo = PhoneModelInfo.forModel(SystemInfo.getPhoneModel(context));
        AppInfo appInfo;
        // Entry 4 from the device-model table supplies the hint and settings activity; without it
        // a generic entry with an empty activity name is used.
        if (phoneModelInfo != null && phoneModelInfo.getAppInfo(4) != null) {
            appInfo = phoneModelInfo.getAppInfo(4);
        } else {
            appInfo = new AppInfo("", "", "other_assistance_prop", "");
        }
        // With no settings activity both buttons read "i_know" and the right button only
        // dismisses.
        boolean defInfo = appInfo == null || TextUtils.isEmpty(appInfo.getActivityName());
        // The hint text is a format string whose %s is filled with the assistant's display name.
        String dialogTitle = String.format(appInfo.getHintText(context), "Multi Space Pro Assist");

        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        // One-element array so the checkbox callback can record its state for the dismiss listener
        // to read.
        boolean[] checked = {false};
        String loseString = ResourceUtil.getString2(context, "i_know");
        String rightString = defInfo
                ? ResourceUtil.getString2(context, "i_know")
                : ResourceUtil.getString2(context, "go_set");
        dialog = CustomNoticeDialogUtil.getSimpleDialog(context, true, dialogTitle, defInfo, loseString,
                rightString, new CustomNoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                // Opens the device-specific settings screen by explicit component; a failed start
                // is only logged.
                if (TextUtils.isEmpty(appInfo.getActivityName())) {
                    return;
                }
                Intent intent = new Intent();
                try {
                    ComponentName componentName = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());
                    intent.setComponent(componentName);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("AssistantHelper", "onClickLeft: " + e);
                }
            }
        }, true, new CustomNoticeDialogUtil.CheckedCallback() {
            @Override
            public void onChecked(boolean isChecked) {
                Log.d("AssistantHelper", "onCheckedChanged: " + isChecked);
                checked[0] = isChecked;
            }
        });
        // The dialog is shown only on an Activity that is not finishing; otherwise false tells the
        // caller no dialog is up.
        if (dialog != null && !dialog.isShowing() && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (assistantCallback != null) {
                        assistantCallback.onDismissed();
                        dialog = null;
                    }
                    // The "don't remind" choice is saved only at dismissal, so ticking and
                    // unticking before closing leaves nothing stored.
                    if (checked[0]) {
                        SpUtil.put(context,"permission_config", "AssociationStart", true);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Derived only from the host package, e.g. host "a.b" gives "a.b.b32"; every provider URI and
     * intent target uses it.
     */
    public static String getAssistantPackageName(Context context){
        Log.d("AssistantHelper", "getAssistant32PackageName: mPkg32 = " + assistantPackage);
        return context.getPackageName() + ".b32";
    }

    private static void checkAssistantStatus(Context context, AssistantCallback assistantCallback) {
        Logger2.logDebug("AssistantHelper", "checkAssistantStatus: ");
        // Does nothing unless GameUtil.isPtLoaded() is true.
        if (!GameUtil.isPtLoaded()) {
            return;
        }

        if (vmChanged == null) {
            vmChanged = SpUtil.get(context, "sundry_config", "change_assistants_vm_flag", false);
        }
        // The cached flag picks argument 0 when true and 1 otherwise for the assistant info query.
        Bundle assistantInfo = BroadcastHelper.getInstance().getAssistantInfo(vmChanged ? 0 : 1);
        Logger2.logDebug("AssistantHelper", "checkAssistantStatus: assistantInfo = " + assistantInfo
                + " mChange = " + vmChanged);
        if (assistantInfo == null) {
            showAssociationDialog(context, assistantCallback);
        } else {
            String version = assistantInfo.getString("version");
            String pkg32 = assistantInfo.getString("master.pkg");
            String abi32 = assistantInfo.getString("master.abi");
            int uid32 = assistantInfo.getInt("master.uid");
            String pkg64 = assistantInfo.getString("assistant.pkg");
            String abi64 = assistantInfo.getString("assistant.abi");
            int uid64 = assistantInfo.getInt("assistant.uid");
            Log.d("AssistantHelper", "checkAssistantStatus: " + assistantInfo
                    + "\n\t" + version
                    + "\n\t" + pkg32
                    + "\n\t" + abi32
                    + "\n\t" + uid32
                    + "\n\t" + pkg64
                    + "\n\t" + abi64
                    + "\n\t" + uid64);
            // A missing assistant package or a uid of zero or less counts as not set up and shows
            // the association dialog; a valid answer sets the flag permanently, so later checks
            // pass 0.
            if (TextUtils.isEmpty(pkg64) || uid64 <= 0) {
                Log.d("AssistantHelper", "checkAssistantStatus: showDialogForAssociationStart");
                showAssociationDialog(context, assistantCallback);
            } else {
                if (!vmChanged) {
                    SpUtil.put(context, "sundry_config", "change_assistants_vm_flag", true);
                    vmChanged = true;
                }
            }
        }
    }

    /**
     * Acts only for a token exactly equal to "com.android.chrome" on Android P or later with
     * target SDK P or later; returns true only when GET_ACCOUNTS was missing and its request
     * activity was started.
     */
    public static boolean grantChromeAccounts(Context context, String token) {
        if (TextUtils.isEmpty(token)
                || !TextUtils.equals(token, "com.android.chrome")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.P) {
            return false;
        }

        String missing = queryMissingPermissions(context, Manifest.permission.GET_ACCOUNTS);
        if (!TextUtils.isEmpty(missing)) {
            if (missing.contains(Manifest.permission.GET_ACCOUNTS)) {
                requestPermissions(context, Manifest.permission.GET_ACCOUNTS);
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the base three permissions, since a null target never adds GET_ACCOUNTS.
     */
    public static String getDefaultPermissions(Context context) {
        return buildPermissionList(context, null);
    }

    public static void requestPermissions(Context context, String permissions) {
        Log.d("AssistantHelper", "requestPermissions: ");
        // Without the assistant the request is silently skipped, so callers get no signal that
        // nothing was asked.
        if (!isInstalled(context)) {
            return ;
        }

        try {
            Intent intent = buildAssistantIntent(context);
            intent.putExtra("request_permissions", permissions);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查侧载权限授权结果
     * @return null-未安装 true-已授权  false-未授权
     */
    public static Boolean canRequestPackageInstalls(Context context) {
        // Three-state result: null when the assistant is absent, the call fails or returns no
        // Bundle; otherwise the provider's boolean, false when its key is missing.
        Log.d("AssistantHelper", "checkCanRequestPackageInstalls: ");
        if (!isInstalled(context)) {
            return null;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getProviderUri(context);
            Bundle bundle = contentResolver.call(uri, "check_can_request_package_installs", null, null);
            if (bundle != null) {
                return bundle.getBoolean("can_request_package_installs");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d("AssistantHelper", "checkCanRequestPackageInstalls: " + throwable.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Example: target "com.android.chrome" on a P or later device with target SDK P or later gives
     * four entries joined by ";" with no trailing separator; the check uses contains, unlike the
     * exact match in grantChromeAccounts.
     */
    public static String buildPermissionList(Context context, String targetPackage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stringBuilder.append(";");
        stringBuilder.append(Manifest.permission.READ_PHONE_STATE);
        stringBuilder.append(";");
        stringBuilder.append(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!TextUtils.isEmpty(targetPackage)
                && targetPackage.contains("com.android.chrome")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
            stringBuilder.append(";");
            stringBuilder.append(Manifest.permission.GET_ACCOUNTS);
        }
        return stringBuilder.toString();
    }

    public static Bundle uninstallApp(Context context) {
        // Checks installation directly rather than through isInstalled, so this path never resets
        // the "AssociationStart" preference.
        boolean appInstalled = CommonDataUtil.isPackageInstalled(context, getAssistantPackageName(context));
        Log.d("AssistantHelper", "uninstallApp: installed = " + appInstalled);
        if (!appInstalled) {
            return new Bundle();
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getProviderUri(context);
            Bundle bundle1 = new Bundle();
            // The provider receives a fixed semicolon-separated package list and uid 1000 in
            // extras; the method argument is null.
            bundle1.putString("pkgNameList", "com.facebook.orca;com.facebook.katana;com.instagram.android");
            bundle1.putInt("uid", 1000);
            return contentResolver.call(uri, "uninstall_app", null, bundle1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d("AssistantHelper", "uninstallApp: " + throwable.getMessage());
            return null;
        }
    }

    /**
     * Besides reporting presence, resets "AssociationStart" to false whenever the assistant is
     * missing (the read defaults to true), so the association dialog can be offered again after a
     * reinstall.
     */
    public static boolean isInstalled(Context context) {
        Logger2.logDebug("AssistantHelper", "checkInstalled32: ");
        String assistantPackageName = getAssistantPackageName(context);
        boolean appInstalled = CommonDataUtil.isPackageInstalled(context, assistantPackageName);
        //判断分身助手移除场景之一
        if (!appInstalled
                && SpUtil.get(context, "permission_config", "AssociationStart", true)) {
            SpUtil.put(context, "permission_config", "AssociationStart", false);
        }
        return appInstalled;
    }

    private static Intent buildAssistantIntent(Context context) {
        Intent intent;
        String bit32Pkg = getAssistantPackageName(context);
        // A ".assist" suffix uses an implicit action named after the host package; otherwise the
        // permission activity is targeted explicitly. setPackage limits either form to the
        // assistant, and NEW_TASK lets callers pass a non-Activity context.
        if (bit32Pkg.endsWith(".assist")) {
            intent = new Intent(context.getPackageName() + ".PERMISSION.REQUEST");
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName(getAssistantPackageName(context), "com.excelliance.kxqp.ui.PermissionRequestActivity"));
        }
        intent.setPackage(bit32Pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Uri getProviderUri(Context context) {
        // Authority is the assistant package name followed by the provider's class name, so every
        // provider call follows that package name.
        return Uri.parse("content://" + getAssistantPackageName(context) + ":com.excelliance.kxqp.provider.ConnectProvider");
    }
}
