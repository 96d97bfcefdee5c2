/*
 * Shows dialogs about a companion app described by an AppInfo. checkMultiAppInstall returns true
 * when the package name is blank or the package is installed. Otherwise it shows a notice that
 * offers either the store page or a second dialog about deleting data. Choosing deletion runs
 * AppUninstaller on a new thread and reports through InstallCallback on the main thread via
 * mainHandler. Dialogs appear only on an Activity context that is not finishing, and touches
 * outside them are ignored.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import old.com.platform.game.GameHelper;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.AppUninstaller;

public class MultiAppStatusUtil {

    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making more
     * instances.
     */
    private static MultiAppStatusUtil instance;

    /**
     * Bound to the main looper, so the result posted from the uninstall thread runs on the UI
     * thread whichever thread started the work.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private MultiAppStatusUtil() {
    }

    /**
     * Checks the field once without locking and again inside the class lock, so concurrent first
     * calls create a single instance.
     */
    public static MultiAppStatusUtil getInstance() {
        if (instance == null) {
            synchronized (MultiAppStatusUtil.class) {
                if (instance == null) {
                    instance = new MultiAppStatusUtil();
                }
            }
        }
        return instance;
    }

    public interface InstallCallback {
        /**
         * Called with true once the uninstall step has run; no call is made when the user keeps
         * the data.
         */
        void onResult(boolean result);
    }

    private void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void openMarket(Context context, String appPkgName, String installPackageName) {
        try {
            if (TextUtils.isEmpty(appPkgName)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(installPackageName)) {
                intent.setPackage(installPackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step, reached from the left button of the install notice; a null appInfo shows
     * nothing.
     */
    private void showClearDataDialog(final Context context, final AppInfo appInfo,
                                     final InstallCallback callback) {
        if(appInfo == null) return;
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
            .setTitle(ResourceUtil.getString2(context, "hint"))
            .setContent(ResourceUtil.getString2(context, "dialog_for_clear_data_content"))
            .setLeftText(ResourceUtil.getString2(context, "delete_data_for_app"))
            .setRightText(ResourceUtil.getString2(context, "save_data_for_app"))
            .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    dismissDialog(dialog);
                    // The uninstaller is initialized on the calling thread before the blocking
                    // uninstall moves to a worker thread.
                    final AppUninstaller uninstaller = new AppUninstaller();
                    uninstaller.init(context);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uninstaller.uninstall(appInfo);
                            // The result comes back through mainHandler so onResult can touch UI;
                            // the value passed is the constant true, whatever uninstall did.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    // Keeping the data only closes the dialog; the callback is not invoked.
                    dismissDialog(dialog);
                }
            }).create(context);
        // The Activity and isFinishing checks keep a window from being shown without a live
        // Activity; on any other context the dialog is built but never shown.
        if(dialog != null && !dialog.isShowing() && context instanceof Activity &&
            !((Activity)context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 检测应用是否已安装，未安装时弹窗提示
     */
    public boolean checkMultiAppInstall(final Context context, final AppInfo appInfo,
                                        final InstallCallback callback) {
        //appInfo为空则返回false
        if(appInfo == null) return false;
        //判断appPkgName是否为空
        if(TextUtils.isEmpty(appInfo.getAppPackageName())) return true;
        // A blank package name already counted as installed above, so only real names reach the
        // installed-package lookup.
        Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
        if(GameHelper.isPackageInstalled(context, appInfo.getAppPackageName())) {
            //应用已安装
            return true;
        } else {
            //应用未安装
            String tmp = ResourceUtil.getString2(context, "multi_app_install_status_content");
            // String.format fills the resource's placeholder with getAppName().
            String content = String.format(tmp, appInfo.getAppName());
            Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setTitle(ResourceUtil.getString2(context, "hint"))
                .setContent(content)
                .setLeftText(ResourceUtil.getString2(context, "dialog_cancel"))
                .setRightText(ResourceUtil.getString2(context, "install_now"))
                .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        // The left button leads to the delete-or-keep-data dialog and passes
                        // callback along, so that dialog's result reaches the original caller.
                        dismissDialog(dialog);
                        //清除数据
                        showClearDataDialog(context, appInfo, callback);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // The right button sends the user to the store with an empty store
                        // package, so no store is pinned and the system picks the handler.
                        dismissDialog(dialog);
                        //去三方应用市场下载
                        openMarket(context, appInfo.getAppPackageName(), "");
                    }
                }).create(context);
            Log.d("MultiAppStatusUtil", "checkMultiAppInstallStatus: context = " + context);
            if(dialog != null && !dialog.isShowing() && context instanceof Activity &&
                !((Activity)context).isFinishing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // False is returned as soon as the dialog is shown, before the user chooses; later
            // outcomes arrive only through callback or the store page.
            return false;
        }
    }
}
