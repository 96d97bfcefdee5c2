/*
 * Decides whether a pre-launch tip should appear for a package and shows it as a dialog. showTip
 * calls getTipToNotice, which uses findDataBean to find the package in the start-app config from
 * GlobalConfig and then filters the tip against locally stored "used" records, rewriting those
 * records as it goes. If a tip remains, showTipDialogWithCallback uploads a statistics event and
 * builds the dialog; if not, the confirm callback runs at once. The used-records list is read,
 * changed and saved back through GlobalConfig both while filtering and when the user ticks the
 * never-remind box.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import old.com.excelliance.kxqp.model.StartAppConfigBean;
import old.com.excelliance.kxqp.model.UsedStartAppConfigBean;
import old.com.excelliance.kxqp.ui.WebViewActivity;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.addgame.anim.util.resource.ResourceUtil;

/**
 * 启动应用前的特殊应用提示弹窗
 */
public class StartAppCheckUtil {

    /**
     * Scans the config list and returns the first entry whose package equals pkg by
     * TextUtils.equals, so a null pkg matches an entry with a null package. Returns null when the
     * config or its list is missing, or when nothing matches.
     */
    public static StartAppConfigBean.DataBean findDataBean(Context context, String pkg, int muPid, String clientPkg) {
        StartAppConfigBean startAppConfigBean = GlobalConfig.getStartAppConfig(context);
        if (startAppConfigBean == null || startAppConfigBean.getData() == null) {
            return null;
        }
        for (StartAppConfigBean.DataBean bean : startAppConfigBean.getData()) {
            if (TextUtils.equals(bean.getPkg(), pkg)) {
                Logger2.logDebug("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + bean.getPkg() + "  appPackageName = " + pkg);
                return bean;
            }
        }
        return null;
    }

    /**
     * Builds the intent through WebViewActivity.createIntent and starts it from the given context.
     */
    private static void openWebView(Context context, String url) {
        Intent intent = WebViewActivity.createIntent(context, url);
        context.startActivity(intent);
    }

    public interface OnConfirmCallback {
        void onConfirm();
    }

    public interface OnCompleteCallback {
        void onComplete();
    }

    /**
     * Before a start: shows the app's pending tip, else continues at once.
     */
    public static void showTip(Context context, AppInfo appInfo, OnConfirmCallback confirmCallback) {
        // The lookup may rewrite and save the stored used-records even when it returns null.
        StartAppConfigBean.DataBean.TipBean tipBean = getTipToNotice(context, appInfo.getAppPackageName(), appInfo.getUid(), context.getPackageName());
        if (tipBean == null) {
            confirmCallback.onConfirm();
            return;
        }
        // Once the dialog is shown, confirmCallback runs only from its buttons.
        showTipDialog(tipBean, context, confirmCallback, appInfo.getAppPackageName()).show();
    }

    /**
     * Passes no cancel callback, and a null leftText, so the left button falls back to the
     * "still_open" string.
     */
    public static Dialog showTipDialog(StartAppConfigBean.DataBean.TipBean tipBean, Context context, OnConfirmCallback confirmCallback, String pkg) {
        return showTipDialogWithCallback(tipBean, context, confirmCallback, null, null, pkg);
    }

    public static Dialog showTipDialogWithCallback(StartAppConfigBean.DataBean.TipBean tipBean, Context context, OnConfirmCallback confirmCallback, OnCompleteCallback cancelCallback, String leftText, String pkg) {
        {
            // One statistics bean is uploaded each time a dialog is built, keyed by the tip's
            // action and id, whether or not the caller then shows it.
            StatisticsBuilder.create()
                    .newBean()
                    .withDescription("特殊应用弹窗")
                    .withPriKey1(117000)
                    .withPriKey2(tipBean.getTip_action())
                    .withPriKey3(tipBean.getTip_id())
                    .withIntKey0()
                    .uploadImmediate(context);
        }
        // A one-element array lets the anonymous checkbox callback store the latest checked state
        // and the left-button handler read it, since a captured local boolean could not be
        // reassigned.
        final boolean[] checkedRef = new boolean[]{false};
        return new CustomNoticeDialogUtil.Builder()
                .setIsContentLeftGravity(true)//排版
                .setTitle(tipBean.getTip_title())
                .setContent(tipBean.getTip_content())
                .setShowCheckBox(tipBean.getTip_type() == 1)
                .setCheckBoxText(ResourceUtil.getString2(context, "remind_never"))
                .setCheckedCallback(new CustomNoticeDialogUtil.CheckedCallback() {
                    @Override
                    public void onChecked(boolean checked) {
                        checkedRef[0] = checked;
                    }
                })
                .setCancelCallback(new CustomNoticeDialogUtil.CancelCallback() {
                    @Override
                    public void onCancel2() {
                        // Cancelling only notifies cancelCallback, which is null when reached
                        // through showTipDialog; confirmCallback is not called.
                        if (cancelCallback != null) {
                            cancelCallback.onComplete();
                        }
                    }
                })
                .setLeftText(TextUtils.isEmpty(leftText) ? ResourceUtil.getString2(context, "still_open") : leftText)
                .setRightText(ResourceUtil.getString2(context, "pop_dialog_sure"))
                .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        //当前点击的不再提醒
                        if (checkedRef[0]) {
                            // Appends a record (pkg, tip id, 0) and saves it, so getTipToNotice
                            // later returns null for this tip id; an existing record for pkg is
                            // not removed first.
                            UsedStartAppConfigBean usedStartAppConfig = GlobalConfig.getUsedStartAppConfig(context);
                            usedStartAppConfig.getData().add(new UsedStartAppConfigBean.UsedDataBean(pkg, tipBean.getTip_id(), 0));
                            GlobalConfig.setUsedStartAppConfig(context, usedStartAppConfig);
                        }
                        // The left button continues the launch whether or not the box was ticked.
                        confirmCallback.onConfirm();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Action 1 continues the launch. Actions 2 and 3 open the tip's h5 or url
                        // field in WebViewActivity, and action 4 opens a store for the target
                        // package and market; none of these three calls confirmCallback. Action 0
                        // and any other value do nothing and leave the dialog open.
                        switch (tipBean.getTip_action()) {
                            case 1:
                                confirmCallback.onConfirm();
                                dialog.dismiss();
                                break;
                            case 2:
                                openWebView(context, tipBean.getTip_h5());
                                dialog.dismiss();
                                break;
                            case 3:
                                openWebView(context, tipBean.getTip_url());
                                dialog.dismiss();
                                break;
                            case 4:
                                ReviewUtil.openStoreByChannel(context, tipBean.getTarget_pkg(), tipBean.getMarket());
                                dialog.dismiss();
                                break;
                            case 0:
                            default:
                        }
                    }
                }).create(context);
    }

    /**
     * 获取到当前需要提示的tip
     */
    public static StartAppConfigBean.DataBean.TipBean getTipToNotice(Context context, String pkg, int muPid, String clientPkg) {
        StartAppConfigBean.DataBean dataBean = findDataBean(context, pkg, muPid, clientPkg);
        Logger2.logDebug("StartOrAddAppCheckUtil", "checkNeedNotice: dataBean = " + dataBean);
        if (dataBean == null) {
            return null;
        }
        StartAppConfigBean.DataBean.TipBean tipBean = dataBean.getTip();
        if (tipBean == null) {
            return null;
        }
        if (tipBean.getTip_id() == 0) {
            //尝试去获取当前的tip id  但是没获取到
            return null;
        }
        // The first stored record for pkg decides. If its id equals the tip id, the tip is
        // suppressed. If the ids differ, a type-0 tip overwrites the record's id and is still
        // returned, while a type-1 tip has the record removed so the checkbox can add a fresh one.
        // For example, tip id 5 of type 0 with no record: a record (pkg, 5, 0) is added and the
        // tip is returned. On the next call that record matches, and null is returned.
        UsedStartAppConfigBean usedStartAppConfigBean = GlobalConfig.getUsedStartAppConfig(context);
        UsedStartAppConfigBean.UsedDataBean removeItem = null;
        boolean flag = false;
        for (UsedStartAppConfigBean.UsedDataBean usedPkg : usedStartAppConfigBean.getData()) {
            if (TextUtils.equals(usedPkg.getPkg(), pkg)) {
                if (usedPkg.getTip_id() == tipBean.getTip_id()) {
                    return null;
                } else {
                    if (tipBean.getTip_type() == 0) {
                        //不需要提示的情况下  允许修改本地储存的tip id
                        usedPkg.setTip_id(tipBean.getTip_id());
                        removeItem = null;
                    } else {
                        removeItem = usedPkg;
                    }
                }
                flag = true;
                break;
            }
        }
        if (removeItem != null) {
            usedStartAppConfigBean.getData().remove(removeItem);
        }
        // flag is true only when a record for pkg was found. So a new record is added here only
        // for a type-0 tip with no record yet.
        if (!flag && tipBean.getTip_type() == 0) {
            usedStartAppConfigBean.getData().add(new UsedStartAppConfigBean.UsedDataBean(pkg, tipBean.getTip_id(), 0));
        }
        // Saved before the store check below, so the record changes above persist whatever that
        // check returns.
        GlobalConfig.setUsedStartAppConfig(context, usedStartAppConfigBean);
        //需要跳转google商店，但是google服务若是未安装，则不提示
        if (tipBean.getTip_action() == 4
                && tipBean.getMarket() == 1
                && !InstalledAppChecker.isInstalled(context, "com.android.vending")) {
            return null;
        }
        //到达此处证明还没着Tip_id对应的内容展示过 可以展示该提示
        return tipBean;
    }
}
