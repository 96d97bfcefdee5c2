/*
 * Decides whether an app can be launched, based on CommonDataUtil.isArm64 for its package, and
 * shows the dialogs that send the user to install the assistant package or to upgrade when it
 * cannot. checkCanStartOrInstallApp is the main entry point. It either calls the StartCallback
 * directly, or goes through nextStepForB32Apk with a white list kept in shared preferences,
 * writing a default list and refreshing it on a background thread when none is stored. The static
 * install prompt shares the static requestCode and waitingForInstall fields with
 * onReturnFromInstall, which later reports whether the assistant package appeared. The singleton
 * holds one notice dialog in its dialog field, and checkNeedUpdate reads stored version
 * preferences to decide whether to show the update dialog.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import androidx.fragment.app.Fragment;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;
import old.com.crashlog.PlatSdk;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ui.InitialData;

import org.json.JSONArray;

public class Arm64Utils {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Arm64Utils instance;
    /**
     * Bound to the main looper so prepareInBackground can deliver its callback on the UI thread
     * after the worker thread finishes.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Arm64Utils() {
    }

    public static Arm64Utils getInstance() {
        if (instance == null) {
            instance = new Arm64Utils();
        }
        return instance;
    }

    /**
     * Set by checkNeedUpdate from the stored pl_compulsory_update flag. showB64DownloadDialog
     * reads it to hide the cancel button and to skip saving the ignored version.
     */
    private static boolean compulsoryUpdate;
    /**
     * The one notice dialog this instance manages. dismissDialog always sets it to null, and the
     * dismiss listener in showNoticeDialog clears it only while it still refers to the dismissed
     * dialog.
     */
    private Dialog dialog;

    /**
     * Invoked from the dismiss listeners of the static dialogs; each method decides when it fires.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Shows the prompt to install the assistant package, using message or, when it is null or
     * empty, need_install_b32 with its placeholder filled by a fixed label. The right button calls
     * ReviewUtil.showReviewPrompt with the assistant package name, logs an event and sets
     * waitingForInstall. Any close without that click logs a cancel event and calls callback. All
     * events use key1 98000 and the current requestCode, with key3 1 for shown, 2 for download and
     * 3 for cancel.
     */
    public static void showInstallB32Dialog(final Context context, String message, final CancelCallback callback) {
        Log.d(TAG, "showDialogForInstallB32Apk: ");
        String needInstallText = String.format(ResourceUtil.getString2(context, "need_install_b32"), "Multi Space Pro Assist");
        String msg = TextUtils.isEmpty(message) ? needInstallText : message;
        String negBtn = ResourceUtil.getString2(context, "install_b32_cancel");
        String posBtn = ResourceUtil.getString2(context, "install_b32_download");

        // A one-element array lets the anonymous listeners share a mutable flag. The dismiss
        // listener reads it to tell a download click from any other way of closing.
        final boolean[] clicked = {false};
        Dialog dialog = CustomNoticeDialogUtil.getSimpleDialog(context,
                msg,
                true,
                negBtn,
                posBtn,
                new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Set before dismiss() so the dismiss listener sees the click and skips
                        // the cancel path.
                        clicked[0] = true;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ReviewUtil.showReviewPrompt(context, AssistantHelper.getAssistantPackageName(context));
                        StatisticsBuilder.create().newBean()
                                .withDescription("跳转下载")
                                .withPriKey1(98000)
                                .withPriKey2(requestCode)
                                .withPriKey3(2)
                                .withIntKey0()
                                .uploadImmediate(context);
                        // Read and cleared by onReturnFromInstall, which then checks whether the
                        // assistant package got installed.
                        waitingForInstall = true;
                    }
                });

        // getSimpleDialog may return null. Only a dialog that is not already showing gets shown,
        // so otherwise no shown event is logged and no dismiss listener is attached.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            StatisticsBuilder.create().newBean()
                    .withDescription("弹窗展示")
                    .withPriKey1(98000)
                    .withPriKey2(requestCode)
                    .withPriKey3(1)
                    .withIntKey0()
                    .uploadImmediate(context);
            // This listener turns every close other than the download button, such as the left
            // button, into a cancel report and a callback.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!clicked[0]) {
                        StatisticsBuilder.create().newBean()
                                .withDescription("取消")
                                .withPriKey1(98000)
                                .withPriKey2(requestCode)
                                .withPriKey3(3)
                                .withIntKey0()
                                .uploadImmediate(context);
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }
            });
        }
    }

    /**
     * Prompts the user to upgrade packageName, choosing the gameCenter variant of the message
     * text; the left button text is empty. Unlike showInstallB32Dialog, callback runs on every
     * dismissal, including after the upgrade button, so callers receive onCancel either way.
     */
    public static void showUpgradeDialog(Context context, String packageName, boolean gameCenter, final CancelCallback callback) {
        String appName = CommonDataUtil.getAppLabel(context, packageName);
        Log.d(TAG, "showDialogForInstall64BitApk: " + appName);
        Dialog dialog = CustomNoticeDialogUtil.getSimpleDialog(context,
                String.format(ResourceUtil.getString2(context,
                        gameCenter ? "has_new_version_for_b32_app_real_other" : "has_new_version_for_b32_app_real"), appName),
                true,
                "",
                ResourceUtil.getString2(context, "go_to_upgrade"),
                new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ReviewUtil.showReviewPrompt(context, packageName);
                    }
                });

        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * A null message makes showInstallB32Dialog fall back to the need_install_b32 text.
     */
    public static void showInstallB32DialogDefault(Context context, CancelCallback callback) {
        showInstallB32Dialog(context, null, callback);
    }

    /**
     * 判断64位游戏是否安装了
     */
    public static boolean isArm64Supported(Context context) {
        return CommonDataUtil.isB64PackageInstalled(context);
    }

    /**
     * 根据uid检查是否可以启动该uid中的应用
     */
    public static boolean checkCanStartForUid(Context context, int uid) {
        Log.d(TAG, "checkCanStartForUid: " + uid);
        // A null list from InitialData means there is nothing to block, and the method returns
        // true.
        ArrayList<AppInfo> listData = InitialData.getInstance(context).getAppList(-1, uid);
        if (listData != null) {
            // The first app that is not arm64 while the assistant package is missing shows the
            // 32-bit prompt (login_sdk_need_32bit, no cancel callback) and ends the loop. With the
            // assistant installed, every app passes.
            for (int i = 0; i < listData.size(); i++) {
                //uid中只要有一个应用不能启动，则不能启动
                if (!CommonDataUtil.isArm64(context, listData.get(i).getAppPackageName()) &&
                        !AssistantHelper.isInstalled(context)) {
                    showInstallB32Dialog(context, ResourceUtil.getString2(
                            context,
                            "login_sdk_need_32bit"), null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断能否启动该应用
     */
    @Deprecated
    public static boolean isAbiSupported(Context context, String packageName) {
        return CommonDataUtil.isArm64(context, packageName);
    }

    /**
     * 判断能否启动该应用
     *
     * @param context     MainActivity
     */
    public static boolean canStartFromFragment(Context context, String packageName, int uid) {
        // Only a MainActivity whose main fragment is a BaseFragment can be checked. Any other
        // context, including null, yields false.
        if (context != null && context instanceof MainActivity) {
            Fragment fragment = ((MainActivity) (context)).getMainFragment();
            if (fragment instanceof BaseFragment) {
                return canStartWithFragment((BaseFragment) fragment, packageName, uid);
            }
        }
        return false;
    }

    /**
     * 判断安装包是否有64位代码
     */
    public static boolean isArm64Apk(File dir) {
        // Starts as true, so an archive that cannot be opened or read also counts as 64-bit
        // capable, and the exception is only printed.
        boolean is64Supported = true;
        ZipFile zf = null;
        try {
            zf = new ZipFile(dir);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            boolean has64So = false;
            boolean has32So = false;
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String fileName = zipEntry.getName();
                // Only entries whose names end in so are considered; every other archive entry is
                // skipped.
                if (!fileName.endsWith("so")) {
                    continue;
                }
                if (fileName.startsWith("lib/arm64-v8a")) {
                    has64So = true;
                }
                // The loop stops at the first 32-bit library, so 64-bit libraries listed after it
                // are not seen. For example, lib/arm64-v8a/a.so followed by lib/armeabi-v7a/a.so
                // gives has64So true and the result stays true; in the reverse order the result is
                // false.
                if (fileName.startsWith("lib/armeabi/") || fileName.startsWith("lib/armeabi-v7a/")) {
                    has32So = true;
                    break;
                }
            }
            Log.d(TAG, "isArm64: has64so = " + has64So + ", has32so = " + has32So + ", " + dir.getAbsolutePath());
            // Only an archive seen as 32-bit-only is reported unsupported. An archive with no
            // native libraries at all returns true.
            if (!has64So && has32So) {
                is64Supported = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return is64Supported;
    }

    /**
     * 判断能否启动该应用
     */
    public static boolean canStartWithTarget(RemoteServiceConnector target, String packageName, int uid) {
        // A null connector yields false.
        if (target == null) {
            return false;
        }
        // The answer comes entirely from RemoteServiceConnector.isRunning for this package and
        // uid.
        return target.isRunning(packageName, uid);
    }

    public static boolean canStartWithFragment(BaseFragment fragment, String packageName, int uid) {
        if (fragment == null) {
            return false;
        }
        // Uses the fragment's promoManager as the connector; a null manager yields false in
        // canStartWithTarget.
        return canStartWithTarget(fragment.promoManager, packageName, uid);
    }

    private static final String TAG = "Arm64Utils";
    /**
     * Set when the download button is pressed and consumed once by onReturnFromInstall.
     */
    private static boolean waitingForInstall;
    /**
     * Sent as key2 of every install event and compared with the code passed to
     * onReturnFromInstall. It stays 0 until a caller assigns it.
     */
    public static int requestCode;
    /**
     * Default white list that checkCanStartOrInstallApp writes to preferences when none is stored
     * yet.
     */
    private final String[] knownPackages = {"com.whatsapp", "jp.konami.pesam", "com.facebook.lite", "com.viber.voip", "com.whatsapp.w4b", "com.supercell.clashroyale", "com.instagram.android"};


    public static boolean isInWhiteList(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        // The stored list is a semicolon-separated string, and the package must equal one whole
        // entry. For example, "a;bc" matches "bc" but not "b".
        return hasWhiteList(context) && Arrays.asList(getWhiteList(context).split(";")).contains(packageName);
    }


    /**
     * Handles a package without 64-bit support. It returns true, telling the caller to start the
     * app, only when the package is not white-listed and GameHelper.canUseApp returns false.
     * Otherwise it shows the upgrade dialog for a white-listed package, or resets the per-uid
     * install flags and shows the install prompt, and returns false.
     */
    private boolean nextStepForB32Apk(Context context, String packageName, CancelCallback callback) {
        boolean inWhiteList = isInWhiteList(context, packageName);
        Log.d(TAG, "nextStepForB32Apk: " + inWhiteList + ", " + packageName);
        if (inWhiteList) {
            showUpgradeDialog(context, packageName, false, callback);
        } else {
            // A true result here leads to the install prompt; false lets the caller start the app
            // directly.
            boolean versionLimit = GameHelper.canUseApp(context, packageName);
            Log.d(TAG, "nextStepForB32Apk: " + versionLimit);
            if (versionLimit) {
                int maxUid = PlatSdk.getMaxUid(context);
                // Covers uids 0 through maxUid inclusive. For example, maxUid 3 writes false to
                // the keys "install_pkg_0" to "install_pkg_3" for a package named pkg.
                for (int i = 0; i < maxUid + 1; i++) {
                    SpUtil.put(context, "pkg_list_for_b64", "install_" + packageName + "_" + i, false);
                    Log.d(TAG, "nextStepForB32Apk: " + packageName + ", " + i);
                }
                showInstallB32DialogDefault(context, callback);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a non-empty white list string is stored under pkg_list_for_b64.
     */
    public static boolean hasWhiteList(Context context) {
        return !TextUtils.isEmpty(getWhiteList(context));
    }

    /**
     * Returns false and shows the upgrade prompt for the play.games package only when both
     * packages are installed and the gms package is arm64 while the play.games package is not.
     * Every other combination, including either package missing, returns true.
     */
    public static boolean checkPlayGameAndGmsAbi(Context context) {
        boolean gmsInstalled = CommonDataUtil.isPackageInstalled(context, "com.google.android.gms");
        boolean playInstalled = CommonDataUtil.isPackageInstalled(context, "com.google.android.play.games");
        Log.d(TAG, "checkPlayGameAndGmsAbiSuit: " + gmsInstalled + ", " + playInstalled);

        if (playInstalled && gmsInstalled) {
            boolean playGameAbi = CommonDataUtil.isArm64(context, "com.google.android.play.games");
            boolean gmsAbi = CommonDataUtil.isArm64(context, "com.google.android.gms");
            Log.d(TAG, "checkPlayGameAndGmsAbiSuit: " + playGameAbi + ", " + gmsAbi);

            if (gmsAbi && !playGameAbi) {
                showUpgradeDialog(context, "com.google.android.play.games", true, null);
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the version code saved in pl_version_config with the installed one from
     * ApkVersionInfo, and a local code of -1 gives false. Equal codes also clear
     * pl_has_new_version. For example, stored 120 against local 118 returns true; 118 against 118
     * clears the flag and returns false.
     */
    private static boolean isStoredVersionNewer(Context mContext) {
        int versionCode = SpUtil.get(mContext, "pl_version_config", "pl_version_code", 0);
        int localCode = ApkVersionInfo.getInstance(mContext).getVersionCode();

        if (localCode == -1) {
            return false;
        }
        if (versionCode == localCode) {
            SpUtil.put(mContext, "pl_version_config", "pl_has_new_version", false);
        }
        return versionCode > localCode;
    }

    private static String getWhiteList(Context context) {
        // The empty default lets hasWhiteList treat a missing key the same as an empty list.
        return SpUtil.get(context, "pkg_list_for_b64", "white_list", "");
    }

    public interface StartCallback {
        void onStart();
    }

    /**
     * The empty default bodies let callers override only the events they need. onDismiss2 runs on
     * every dismissal of the notice dialog, in addition to onConfirm or onCancel.
     */
    public static class NoticeCallback {
        public void onCancel() {

        }

        public void onConfirm() {

        }

        public void onDismiss2() {

        }
    }

    public interface PreloadCallback {
        void onPreloaded();
    }

    /**
     * @param notCancelable 为true时隐藏取消按钮
     */
    public void showNoticeDialog(final Context context, int titleId, int messageId, boolean notCancelable, int cancelTextId, int confirmTextId,
                                 final NoticeCallback callback) {
        Log.d(TAG, "showNoticeDialog = " + dialog);
        // Any dialog still held is dismissed and dropped first, so each instance keeps only one
        // notice dialog.
        dismissDialog();
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();

        // Views are looked up by resource name at runtime. A lookup that yields id 0 skips its
        // view, so a layout missing tx_title, tx_message or a button still builds.
        ViewGroup parent = (ViewGroup) ResourceUtil.inflateLayout(context, "ly_deleapp_dialog");

        View llDialog = parent.findViewById(resources.getIdentifier("ll_dialog", "id", pkgName));

        int id = resources.getIdentifier("dr_border_dialog", "drawable", pkgName);
        if (id != 0) {
            Versioning.setBackgroundDrawable(id, llDialog, resources);
        }

        int idTitle = ResourceUtil.getViewId(context, "tx_title");
        if (idTitle != 0) {
            TextView title = parent.findViewById(idTitle);
            // A non-positive id keeps the text the layout already has; the message and the two
            // buttons follow the same rule.
            if (titleId > 0) {
                title.setText(titleId);
            }
        }

        int idMsg = ResourceUtil.getViewId(context, "tx_message");
        if (idMsg != 0) {
            TextView message = parent.findViewById(idMsg);
            if (messageId > 0) {
                message.setText(messageId);
            }
        }

        int btSure = ResourceUtil.getViewId(context, "bt_sure");
        if (btSure != 0) {
            TextView sure = parent.findViewById(btSure);
            if (confirmTextId > 0) {
                sure.setText(confirmTextId);
            }
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first sets dialog to null before onConfirm runs. If the callback
                    // opens a new dialog, the dismiss listener's identity check leaves that new
                    // dialog in place.
                    dismissDialog();

                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
        }
        int btCancel = ResourceUtil.getViewId(context, "bt_cancel");
        if (btCancel != 0) {
            TextView cancel = parent.findViewById(btCancel);
            // With notCancelable the cancel button is hidden, though it still gets its click
            // listener.
            if (notCancelable) {
                cancel.setVisibility(View.GONE);
            } else {
                if (cancelTextId > 0) {
                    cancel.setText(cancelTextId);
                }
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();

                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }

        int idDialogBackground = resources.getIdentifier("transparent", "color", pkgName);
        // The root is made transparent so that only ll_dialog, with its border drawable, shows
        // over the full-screen window.
        parent.setBackgroundColor(resources.getColor(idDialogBackground));
        int theme = resources.getIdentifier("pop_custom_dialog_theme", "style", pkgName);
        // The theme comes from the pop_custom_dialog_theme style name; showCustomDialog uses a
        // different style name.
        dialog = new Dialog(context, theme);
        dialog.setContentView(parent);
        // Touching outside closes the dialog, which triggers onDismiss2 but neither onConfirm nor
        // onCancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismiss2();
                }
                // Clears the field, when it still holds this dialog, so showDialog and
                // dismissDialog do nothing once the dialog has gone.
                if (dialog == dialogInterface) {
                    dialog = null;
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        int width = wm.getDefaultDisplay().getWidth();
        //noinspection deprecation
        int height = wm.getDefaultDisplay().getHeight();
        // The window is sized to the whole default display, so the transparent root covers the
        // screen and the dialog content sits centred by the gravity above.
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);

        // showDialog catches exceptions from show(), so a failing show is only logged.
        showDialog();
    }


    public void checkAndStartApp(final Context context, final String packageName, final StartCallback startCallback) {
        // Same check with no cancel callback.
        checkCanStartOrInstallApp(context, packageName, startCallback, null);
    }

    /**
     * 判断能否启动该应用，不能启动时弹出对话框提示用户
     */
    public void checkCanStartOrInstallApp(final Context context, final String packageName,
                                          final StartCallback startCallback, CancelCallback cancelCallback) {
        // This result picks one of the two branches below.
        boolean abiSupported = isAbiSupported(context, packageName);
        Log.d(TAG, "checkCanStartOrInstallApp: " + packageName + ", " + abiSupported);
        if (abiSupported) {
            //应用包含64位代码库，可直接启动
            boolean qrCompat = TextUtils.equals("com.ktb.customer.qr", packageName);
            Log.d(TAG, "checkCanStartOrInstallApp: equals = " + qrCompat);
            // Packages in CommonDataUtil.PACKAGE_WHITE_LIST, and the one hard-coded package, also
            // need com.android.vending to be arm64 or the assistant package to be installed.
            // Otherwise the install prompt appears and forwards its cancel to cancelCallback, and
            // startCallback is not called.
            if (qrCompat || CommonDataUtil.PACKAGE_WHITE_LIST.contains(packageName)) {
                boolean arm64 = CommonDataUtil.isArm64(context, "com.android.vending");
                Log.d(TAG, "checkCanStartOrInstallApp: vending arm64 = " + arm64);
                if (!arm64 && !AssistantHelper.isInstalled(context)) {
                    showInstallB32Dialog(context, ResourceUtil.getString2(
                            context,
                            "login_sdk_need_32bit"), new CancelCallback() {
                        @Override
                        public void onCancel() {
                            if (cancelCallback != null) {
                                cancelCallback.onCancel();
                            }
                        }
                    });
                    return;
                }
            }

            if (startCallback != null) {
                startCallback.onStart();
            }
        } else {
            //不支持64运行,且没有白名单信息
            boolean hasWhiteList = hasWhiteList(context);
            Log.d(TAG, "checkCanStartOrInstallApp: " + hasWhiteList);
            if (!hasWhiteList) {
                //先写入默认白名单
                SpUtil.put(context, "pkg_list_for_b64", "white_list", CommonDataUtil.joinJsonArray(new JSONArray(Arrays.asList(knownPackages))));

                // The default list is written before this call so that the white list lookup
                // inside nextStepForB32Apk sees it. Both branches then act on the result in the
                // same way.
                if (nextStepForB32Apk(context, packageName, cancelCallback)) {
                    if (startCallback != null) {
                        startCallback.onStart();
                    }
                }

                // Only when no list was stored is the list pulled in the background, and no
                // callback is given.
                getInstance().prepareInBackground(context, null);
            } else {
                if (nextStepForB32Apk(context, packageName, cancelCallback)) {
                    if (startCallback != null) {
                        startCallback.onStart();
                    }
                }
            }
        }
    }

    /**
     * 后台拉取白名单
     */
    public void prepareInBackground(final Context context, final PreloadCallback callback) {
        // Each call starts a new thread for pullWhiteList. The callback, when given, is posted to
        // the main thread after the pull returns.
        final AppListManager appListManager = AppListManager.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                appListManager.pullWhiteList(context, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPreloaded();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Resolves the string ids by name and shows the notice dialog. compulsoryUpdate, as last set
     * by checkNeedUpdate, hides the cancel button.
     */
    public void showB64DownloadDialog(final Context context, final NoticeCallback callback) {
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        int titleId = resources.getIdentifier("hint", "string", pkgName);
        int messageId = resources.getIdentifier("version_b64_needed", "string", pkgName);
        int cancelTextId = resources.getIdentifier("usages_stats_cancel", "string", pkgName);
        int confirmTextId = resources.getIdentifier("b64_download", "string", pkgName);
        showNoticeDialog(context, titleId, messageId, compulsoryUpdate, cancelTextId, confirmTextId, new NoticeCallback() {
            @Override
            public void onCancel() {
                if (!compulsoryUpdate) {//非强制升级 点取消后 保存版本号避免以后再弹出
                    // Saving the current pl_version_code as pl_ignore_update makes checkNeedUpdate
                    // find equal codes next time and skip the dialog until a different version
                    // code is stored.
                    int lastSavedVersionCode = SpUtil.get(context, "pl_version_config", "pl_version_code", 0);
                    SpUtil.put(context, "pl_version_config", "pl_ignore_update", lastSavedVersionCode);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }

            @Override
            public void onConfirm() {
                // Passes the host package name with the .b64 suffix to
                // ReviewUtil.showReviewPrompt.
                ReviewUtil.showReviewPrompt(context, context.getPackageName() + ".b64");

                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onDismiss2() {
                if (callback != null) {
                    callback.onDismiss2();
                }
            }
        });
    }

    /**
     * 检查是否需要弹出升级对话框
     *
     * @param needUpdate 为false时直接回调onCancel
     */
    public void checkNeedUpdate(final Context context, boolean needUpdate, final NoticeCallback callback) {
        // Without a callback there is nothing to report, so the method returns before reading any
        // state.
        if (callback == null){
            Log.d(TAG, "checkNeedUpdate: callBack is null");
            return;
        }
        if (!needUpdate) {
            callback.onCancel();
            return;
        }
        boolean hasNewVersion = SpUtil.get(context, "pl_version_config", "pl_has_new_version", false);
        // The parameter is reused as the result: it is reset here and set true only by the checks
        // below.
        needUpdate = false;
        // Both the stored flag and isStoredVersionNewer must hold; isStoredVersionNewer may also
        // clear pl_has_new_version when the codes are equal.
        if (hasNewVersion && isStoredVersionNewer(context)) {//存储版本是否> 当前版本
            //是否强制更新
            compulsoryUpdate = SpUtil.get(context, "pl_version_config", "pl_compulsory_update", false);
            if (compulsoryUpdate) {
                //强制更新
                needUpdate = true;
            } else {
                int versionCode = SpUtil.get(context, "pl_version_config", "pl_version_code", 0);
                //用户已忽略的版本号
                int ignoreVersionCode = SpUtil.get(context, "pl_version_config", "pl_ignore_update", 0);
                Log.d(TAG, "versionCode=" + versionCode + "   ignoreVersionCode= " + ignoreVersionCode);
                // For example, a stored code of 120 with an ignored code of 118 shows the dialog,
                // while 120 with 120 does not.
                if (versionCode != ignoreVersionCode) {
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
        }

        if (needUpdate) {
            // Only onCancel is overridden, so the caller's callback hears onCancel from the dialog
            // but never onConfirm or onDismiss2.
            showB64DownloadDialog(context, new NoticeCallback() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        } else {
            // Every path that shows no dialog reports through onCancel.
            callback.onCancel();
        }
    }


    /**
     * Shows the held dialog only if one exists and is hidden. Errors from show() are logged, not
     * thrown.
     */
    public void showDialog() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
        }
    }

    /**
     * Builds the fixed 64-bit download dialog from hard-coded resource names. Unlike
     * showNoticeDialog it adds no dismiss listener and does not set touch-outside cancelling.
     */
    public void showCustomDialog(final Context context) {
        Log.d(TAG, "showCustomDialog = " + dialog);
        dismissDialog();
        // dismissDialog always leaves dialog null, so this branch always runs and the dialog is
        // rebuilt on every call.
        if (dialog == null) {
            Resources resources = context.getResources();
            String pkgName = context.getPackageName();

            ViewGroup parent = (ViewGroup) ResourceUtil.inflateLayout(context, "ly_deleapp_dialog");

            View llDialog = parent.findViewById(resources.getIdentifier("ll_dialog", "id", pkgName));

            int id = resources.getIdentifier("dr_border_dialog", "drawable", pkgName);
            if (id != 0) {
                Versioning.setBackgroundDrawable(id, llDialog, resources);
            }

            int idTitle = ResourceUtil.getViewId(context, "tx_title");
            if (idTitle != 0) {
                TextView title = parent.findViewById(idTitle);
                title.setText(resources.getIdentifier("hint", "string", pkgName));
            }

            int idMsg = ResourceUtil.getViewId(context, "tx_message");
            if (idMsg != 0) {
                TextView message = parent.findViewById(idMsg);
                message.setText(resources.getIdentifier("version_b64_needed", "string", pkgName));
            }

            int btSure = ResourceUtil.getViewId(context, "bt_sure");
            if (btSure != 0) {
                TextView sure = parent.findViewById(btSure);
                sure.setText(resources.getIdentifier("b64_download", "string", pkgName));
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        ReviewUtil.showReviewPrompt(context, context.getPackageName() + ".b64");
                    }
                });
            }

            int btCancel = ResourceUtil.getViewId(context, "bt_cancel");
            if (btCancel != 0) {
                parent.findViewById(btCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only dismisses; unlike showB64DownloadDialog, no ignored version
                        // is saved.
                        dismissDialog();
                    }
                });
            }
            int idDialogBackground = resources.getIdentifier("transparent", "color", pkgName);
            parent.setBackgroundColor(resources.getColor(idDialogBackground));
            // Uses the pay_custom_dialog_theme style rather than showNoticeDialog's
            // pop_custom_dialog_theme.
            int theme = resources.getIdentifier("pay_custom_dialog_theme", "style", pkgName);
            dialog = new Dialog(context, theme);
            dialog.setContentView(parent);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
            //noinspection deprecation
            int width = wm.getDefaultDisplay().getWidth();
            //noinspection deprecation
            int height = wm.getDefaultDisplay().getHeight();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
        }
        showDialog();
    }

    /**
     * Returns true only when a download click is pending, the code matches, and the assistant
     * package is now installed. The pending flag is cleared on the first call even when the code
     * differs, so a later call with the right code returns false.
     */
    public boolean onReturnFromInstall(Context activity, int requestCode) {
        boolean isInstalled = false;
        if (waitingForInstall) {
            waitingForInstall = false;
            // The parameter hides the static field, so this.requestCode is needed to read the
            // static value.
            if (requestCode == this.requestCode) {
                // Logs key3 4 when the package is installed and 5 when it is not.
                isInstalled = AssistantHelper.isInstalled(activity);
                if (isInstalled) {
                    StatisticsBuilder.create().newBean()
                            .withDescription("返回安装完成")
                            .withPriKey1(98000)
                            .withPriKey2(requestCode)
                            .withPriKey3(4)
                            .withIntKey0()
                            .uploadImmediate(activity);
                } else {
                    StatisticsBuilder.create().newBean()
                            .withDescription("返回安装未完成")
                            .withPriKey1(98000)
                            .withPriKey2(requestCode)
                            .withPriKey3(5)
                            .withIntKey0()
                            .uploadImmediate(activity);
                }
            }
        }
        return isInstalled;
    }

    /**
     * Clears dialog in finally, so the reference is dropped even when dismiss() throws or the
     * dialog was not showing.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
        } finally {
            dialog = null;
        }
    }
}
