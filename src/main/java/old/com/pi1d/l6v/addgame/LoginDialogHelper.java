/*
 * Decides, after a purchase, whether to ask the user to sign in with Google, and runs the sign-in
 * dialog if so. When the session already reports Google sign-in, the purchase goes straight to
 * LoginUtil.handlePurchase and the callback's onError is called. Otherwise a dialog offers close,
 * Google sign-in and try-now, and each of these paths, as well as cancelling, hands the purchase
 * on. Each showing of the dialog and each button choice uploads a statistics event keyed 121000,
 * with a sub-key for the action and 1 or 2 for completeOnFinish.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import old.com.android.billingclient.api.Purchase;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.user.UserSession;
import old.com.app.billing.ChainedBillingCallback;

// LoginDialogHelper 类
// - 方法
//     - showLogin
//     - showLoginDialog
//     - showLoginOrComplete

public class LoginDialogHelper {

    // showLogin 方法
    public static void showLogin(Activity activity, Purchase purchase) {
        // Shows the dialog only when the user is not yet signed in, and passes no callback, so
        // nothing is notified afterwards.
        showLoginOrComplete(activity, purchase, false, null);
    }

    // showLoginDialog 方法
    public static void showLoginDialog(final Activity activity, final Purchase purchase, boolean completeOnFinish, final ChainedBillingCallback callback) {
        // The theme, layout and view ids are all looked up by resource name, so those names must
        // exist in the package's resources.
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "pop_custom_dialog_theme"));
        View contentView = ResourceUtil.inflateLayout(activity, "dialog_google_login");
        dialog.setContentView(contentView);

        ((TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "tv_title"))).setText(
                String.format(ResourceUtil.getString2(
                        activity, "welcome_to_app_name"), ResourceUtil.getString2(activity, "app_name")));

        // 关闭按钮点击事件
        View close = contentView.findViewById(ResourceUtil.getViewId(activity, "iv_close"));
        // Close dismisses the dialog and still processes the purchase without a callback; the
        // caller's onError runs only when completeOnFinish is true.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissDialog3(dialog);
                LoginUtil.getInstance((Context) activity).handlePurchase(purchase, null);
                if (completeOnFinish && callback != null) {
                    callback.onError();
                }
            }
        });

        // GoogleLogin
        View googleLogin = contentView.findViewById(ResourceUtil.getViewId(activity, "rl_google_login"));
        // Google sign-in path: it logs sub-key 2, shows a progress dialog with the logging_in text
        // and asks LoginUtil to log in with the purchase. The caller's callback is wrapped in a
        // ChainedBillingCallback. Both outcomes are posted to the main thread, so the dialog and
        // toast are handled there whatever thread the result arrives on.
        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissDialog3(dialog);
                StatisticsBuilder.create()
                        .newBean()
                        .withPriKey1(121000)
                        .withPriKey2(2)
                        .withPriKey3(completeOnFinish ? 1 : 2)
                        .withIntKey0()
                        .upload(activity);
                final Dialog loadingDialog = LoadingDialogManager.getInstance().
                        showProgress(activity, ResourceUtil.getString2(activity, "logging_in"), false, null);
                CommonUtil.showDialog3(loadingDialog);
                LoginUtil.getInstance((Context) activity).loginWithPurchase(activity, purchase, new ChainedBillingCallback(callback) {
                    @Override
                    public void onDisconnected() {
                        ThreadPoolRecycler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.dismissDialog3(loadingDialog);
                                ToastUtils.show(activity, ResourceUtil.getString2(activity, "google_login_failed"));
                                if (callback != null) {
                                    callback.onDisconnected();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        ThreadPoolRecycler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.dismissDialog3(loadingDialog);
                                ToastUtils.show(activity, ResourceUtil.getString2(activity, "google_login_success"));
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        });
                    }
                });
            }
        });

        // 立即体验按钮
        View experienceBtn = contentView.findViewById(ResourceUtil.getViewId(activity, "btn_experience_now"));
        // Try-now behaves like close, then logs sub-key 3 after the purchase has been handed on.
        experienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissDialog3(dialog);
                LoginUtil.getInstance((Context) activity).handlePurchase(purchase, null);
                if (completeOnFinish && callback != null) {
                    callback.onError();
                }
                StatisticsBuilder.create()
                        .newBean()
                        .withPriKey1(121000)
                        .withPriKey2(3)
                        .withPriKey3(completeOnFinish ? 1 : 2)
                        .withIntKey0()
                        .upload(activity);
            }
        });

        // 对话框关闭方法
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling handles the purchase the same way close does, including the
                // completeOnFinish check before onError.
                LoginUtil.getInstance((Context) activity).handlePurchase(purchase, null);
                if (completeOnFinish && callback != null) {
                    callback.onError();
                }
            }
        });

        // The dialog is shown first, then sub-key 1 records that it appeared; in every event here
        // completeOnFinish true maps to 1 and false maps to 2.
        CommonUtil.showDialog3(dialog);

        StatisticsBuilder.create()
                .newBean()
                .withPriKey1(121000)
                .withPriKey2(1)
                .withPriKey3(completeOnFinish ? 1 : 2)
                .withIntKey0()
                .upload(activity);
    }

    // showLoginOrComplete 方法
    public static void showLoginOrComplete(final Activity activity, final Purchase purchase, boolean completeOnFinish, final ChainedBillingCallback callback) {
        // When already signed in, the purchase is handled directly and onError is called whatever
        // completeOnFinish is, unlike the dialog paths, which check it.
        if (UserSession.getUserInfo().getGoogleLoginStatus()) {
            LoginUtil.getInstance((Context) activity).handlePurchase(purchase, null);
            if (callback != null) {
                callback.onError();
            }
        } else {
            showLoginDialog(activity, purchase, completeOnFinish, callback);
        }
    }
}
