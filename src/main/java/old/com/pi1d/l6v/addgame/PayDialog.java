/*
 * Shows the subscription purchase dialog and the free-trial success dialog, and decides when the
 * free-trial variant may appear. showPayDialog picks the variant, records the statistics group in
 * StatParams and delegates to showPayDialogWithListener. That method inflates the layout, adapts
 * it for free-trial or renewal, then queries product prices through BillingManager and wires the
 * option and pay buttons. A finished purchase reports statistics, notifies VipManager and ends in
 * the login prompt, after the success dialog for free trials. The "pay_config" preferences tie the
 * pieces together: the purchase path writes the last free-trial time that shouldShowPayDialog
 * reads.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.BillingResult;
import old.com.android.billingclient.api.SkuDetails;
import old.com.excelliance.app.pay.BillingCallback;
import old.com.excelliance.app.pay.BillingManager;
import old.com.excelliance.app.pay.BillingUtils;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.vip.VipManager;

public class PayDialog {

    public interface PayDialogListener {
        void onResult();
    }

    public static void showPayDialog(Activity activity) {
        // The group is set before the dialog is built so that every purchase report from
        // PayStatistics carries 13 for the free-trial offer and 10 otherwise.
        boolean isFreeTrialDialog = shouldShowPayDialog(activity);
        if (isFreeTrialDialog) {
            StatParams.setGroup(13);
        } else {
            StatParams.setGroup(10);
        }
        showPayDialogOptions(activity, isFreeTrialDialog, false);
    }

    /**
     * Every way out of this dialog (close icon, OK button, back-key cancel) leads to the login
     * prompt with the same purchase.
     */
    public static void showFreeTrialDialog(Activity activity, Purchase purchase) {
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "pop_custom_dialog_theme"));
        final View content = ResourceUtil.inflateLayout(activity, "dialog_free_trial_success");
        dialog.setContentView(content);
        content.findViewById(ResourceUtil.getViewId(activity, "iv_close")).setOnClickListener(v -> {
            CommonUtil.dismissDialog3(dialog);
            LoginDialogHelper.showLogin(activity, purchase);
        });
        content.findViewById(ResourceUtil.getViewId(activity, "btn_ok")).setOnClickListener(v -> {
            CommonUtil.dismissDialog3(dialog);
            LoginDialogHelper.showLogin(activity, purchase);

            StatisticsBuilder.create()
                    .newBean()
                    .withPriKey1(122000)
                    .withPriKey2(2)
                    .withIntKey0()
                    .upload(activity);
        });
        // Cancel by back key gets the same login hand-off as the buttons, so the purchase is never
        // left without a login prompt.
        dialog.setOnCancelListener(dialog1 -> LoginDialogHelper.showLogin(activity, purchase));
        CommonUtil.showDialog3(dialog);

        // This record is uploaded when the dialog is shown; the OK click uploads the same keys
        // with 2 in place of 1.
        StatisticsBuilder.create()
                .newBean()
                .withPriKey1(122000)
                .withPriKey2(1)
                .withIntKey0()
                .upload(activity);
    }

    public static void showPayDialogOptions(Activity activity, boolean isFreeTrialDialog, boolean isRenew) {
        showPayDialogWithListener(activity, isFreeTrialDialog, isRenew, null);
    }

    public static void showPayDialogWithListener(Activity activity, boolean isFreeTrialDialog, boolean isRenew, PayDialogListener listener) {
        // A missing or finishing activity returns at once: nothing is shown and the listener is
        // never called.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "pop_custom_dialog_theme"));
        final View content = ResourceUtil.inflateLayout(activity, "dialog_pay");
        dialog.setContentView(content);
        View close = content.findViewById(ResourceUtil.getViewId(activity, "iv_close"));
        ImageView crown = content.findViewById(ResourceUtil.getViewId(activity, "iv_crown"));
        View freeSign = content.findViewById(ResourceUtil.getViewId(activity, "iv_free_sign"));
        TextView tvContent = content.findViewById(ResourceUtil.getViewId(activity, "tv_content"));
        View payCard = content.findViewById(ResourceUtil.getViewId(activity, "ll_pay_card"));
        TextView monthPrice = content.findViewById(ResourceUtil.getViewId(activity, "tv_price_month"));
        TextView quarterPrice = content.findViewById(ResourceUtil.getViewId(activity, "tv_price_quarter"));
        TextView annualPrice = content.findViewById(ResourceUtil.getViewId(activity, "tv_price_annual"));
        View monthPay = content.findViewById(ResourceUtil.getViewId(activity, "ll_month_pay"));
        View quarterPay = content.findViewById(ResourceUtil.getViewId(activity, "ll_quarter_pay"));
        View annualPay = content.findViewById(ResourceUtil.getViewId(activity, "ll_annual_pay"));
        ImageView process = content.findViewById(ResourceUtil.getViewId(activity, "iv_process"));
        TextView hint = content.findViewById(ResourceUtil.getViewId(activity, "tv_hint"));
        TextView payM = content.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));
        // The free-trial layout keeps only the month slot, which loadPrices later fills with the
        // three-day product instead of the monthly one.
        if (isFreeTrialDialog) {
            freeSign.setVisibility(View.VISIBLE);
            tvContent.setText(ResourceUtil.getString2(activity, "content_pay_dialog_free_trial"));
            payM.setText(ResourceUtil.getString2(activity, "get_free_trial"));
            quarterPay.setVisibility(View.GONE);
            annualPay.setVisibility(View.GONE);
        } else {
            freeSign.setVisibility(View.GONE);
            // The renewal look applies only to the regular dialog; a free-trial call ignores
            // isRenew.
            if (isRenew) {
                crown.setImageResource(ResourceUtil.getDrawableId(activity, "crown_silver"));
                tvContent.setText(ResourceUtil.getString2(activity, "content_pay_dialog_expired"));
                payM.setText(ResourceUtil.getString2(activity, "renew"));
            }
        }
        // runAction just calls execute right away; the anonymous action's fields hold the
        // selection and the fetched products for as long as the dialog's listeners live.
        runAction(new PayAction() {
            private final int monthOption = 1;
            private final int annualOption = 2;
            private final int quarterOption = 3;
            // Month is preselected; getSelectedSku maps this default to the three-day product in
            // free-trial mode.
            private int selectedOption = monthOption;
            private SkuDetails monthDetail;
            private SkuDetails quarterDetail;
            private SkuDetails yearDetail;
            private SkuDetails day3Detail;

            private void bindOption(View option, int type) {
                option.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked) {
                        // The clicked option is disabled and the others enabled, so the disabled
                        // view marks the current choice; e.g. tapping quarter sets 3 and disables
                        // only quarterPay.
                        selectedOption = type;
                        monthPay.setEnabled(monthPay != option);
                        quarterPay.setEnabled(quarterPay != option);
                        annualPay.setEnabled(annualPay != option);
                    }
                });
            }

            private void showLoading() {
                payM.setEnabled(false);
                payCard.setVisibility(View.GONE);
                process.setVisibility(View.VISIBLE);
                // Disabling monthPay here also shows it as the default selection, since
                // bindOptions never re-enables it until another option is tapped.
                monthPay.setEnabled(false);
                Animation animation = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimId(activity, "progress_animator"));
                process.startAnimation(animation);
            }

            private void loadPrices() {
                showLoading();
                BillingManager.getInstance().querySkuDetails(SubscriptionManager.getInstance().getSubscribeSkus(), new BillingCallback<Void>() {
                    @Override
                    public void onSkuDetails(BillingResult result, List<SkuDetails> skuList) {
                        // The query can finish after the dialog was closed; the views are then
                        // left alone.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        SubscriptionManager manager = SubscriptionManager.getInstance();
                        // Fall back to cached details when the query did not succeed
                        if (!BillingUtils.isSuccess(result)) {
                            // On a failed query the manager's stored list is used instead; only
                            // when that is empty too does the dialog show the failure hint.
                            skuList = manager.getSkuDetails();
                            if (skuList.isEmpty()) {
                                showLoadFailed();
                                return;
                            }
                        }
                        // Whichever list was used, fresh or stored, is handed back to the manager
                        // before the details are picked out.
                        manager.updateSkus(skuList);
                        if (isFreeTrialDialog) {
                            LinearLayout.LayoutParams free = (LinearLayout.LayoutParams) monthPay.getLayoutParams();
                            // The right margin is set on the month slot's existing layout params
                            // to space the lone free-trial option.
                            free.rightMargin = ResourceUtil.dpToPx(activity, 20.0F);
                            day3Detail = manager.getDay3Detail(skuList);
                            if (day3Detail != null) {
                                monthPrice.setTextSize(18);
                                monthPrice.setText(SubscriptionManager.formatPrice(day3Detail));
                            }
                        } else {
                            monthDetail = manager.getMonthDetail(skuList);
                            if (monthDetail != null) {
                                monthPrice.setText(SubscriptionManager.formatPriceMultiline(monthDetail));
                            }
                            quarterDetail = manager.getQuarterDetail(skuList);
                            // Only the quarter slot is hidden when its product is missing; month
                            // and year keep their layout text, and choosing them yields a null
                            // product.
                            if (quarterDetail == null) {
                                quarterPay.setVisibility(View.GONE);
                            } else {
                                quarterPrice.setText(SubscriptionManager.formatPriceMultiline(quarterDetail));
                                quarterPay.setVisibility(View.VISIBLE);
                            }
                            yearDetail = manager.getYearDetail(skuList);
                            if (yearDetail != null) {
                                annualPrice.setText(SubscriptionManager.formatPriceMultiline(yearDetail));
                            }
                        }
                        // Prices are shown even when some products were not found; launchBilling
                        // handles the null case.
                        showPrices();
                    }

                    @Override
                    public void onFailure(BillingResult result) {
                        showLoadFailed();
                    }
                });
            }

            private void showLoadFailed() {
                // After a failure the pay button stays disabled and the price card stays hidden,
                // so no purchase can start from this dialog.
                payM.setEnabled(false);
                process.clearAnimation();
                process.setVisibility(View.GONE);
                hint.setVisibility(View.VISIBLE);
            }

            private void showPrices() {
                payM.setEnabled(true);
                process.clearAnimation();
                process.setVisibility(View.GONE);
                payCard.setVisibility(View.VISIBLE);
                bindOptions();
            }

            // Options are clickable only after prices arrive, so taps during loading do not change
            // the selection.
            private void bindOptions() {
                bindOption(monthPay, monthOption);
                bindOption(quarterPay, quarterOption);
                bindOption(annualPay, annualOption);
            }

            private SkuDetails getSelectedSku() {
                SkuDetails skuDetail;
                switch (selectedOption) {
                    case annualOption:
                        skuDetail = yearDetail;
                        break;
                    case quarterOption:
                        skuDetail = quarterDetail;
                        break;
                    default:
                        skuDetail = isFreeTrialDialog ? day3Detail : monthDetail;
                        break;
                }
                return skuDetail;
            }

            private void launchBilling() {
                SkuDetails skuDetail = getSelectedSku();
                // A null product means its price was not found; the user gets a toast and the
                // dialog is already gone.
                if (skuDetail == null) {
                    ToastUtils.showToast(activity, "launch_billing_fail_hint");
                    return;
                }
                BillingManager.getInstance().purchase(activity, skuDetail, new BillingCallback<BillingResult>() {
                    @Override
                    public void onPurchase(BillingResult result, Purchase purchase) {
                        // A callback without a purchase counts as an attempt, not a success, and
                        // nothing else happens.
                        if (purchase == null) {
                            PayStatistics.reportPayAttempt(activity, skuDetail);
                            return;
                        }
                        PayStatistics.reportPurchaseSuccess(activity, skuDetail);
                        PayStatistics.reportFirstPay(activity, skuDetail);
                        VipManager.getInstance().notifyVipUpdate(activity);
                        if (isFreeTrialDialog) {
                            // Storing now makes shouldShowPayDialog return false for the rest of
                            // today; the key must match the one read there, spelling included.
                            SpUtil.put(activity, "pay_config", "lsat_pop_free_pay_dialog_time", System.currentTimeMillis());
                            showFreeTrialDialog(activity, purchase);
                        } else {
                            LoginDialogHelper.showLogin(activity, purchase);
                        }
                    }

                    @Override
                    public void onFailure(BillingResult result) {
                        ToastUtils.showToast(activity, "launch_billing_fail_hint");
                    }
                });
            }

            @Override
            public void execute() {
                payM.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog closes before billing starts, and index 5 is set first so the
                        // purchase reports carry it.
                        CommonUtil.dismissDialog3(dialog);
                        StatParams.setIndex(5);
                        launchBilling();
                    }
                });
                loadPrices();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.dismissDialog3(dialog);
                // The listener runs here because dismissing does not trigger the cancel listener
                // below, so it fires once per close.
                if (listener != null) {
                    listener.onResult();
                }
            }
        });
        // Outside touches are ignored; only the back key cancels, which runs the listener through
        // the cancel handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onResult();
                }
            }
        });
        CommonUtil.showDialog3(dialog);
    }

    interface PayAction {
        void execute();
    }

    private static void runAction(PayAction action) {
        action.execute();
    }

    // The free-trial offer is only shown during the new-user period, at most once per day
    public static boolean shouldShowPayDialog(Context context) {
        // Once the new-user window has passed this sticky flag is set, and later calls stop here
        // without reading dates.
        boolean hadNeverPop = SpUtil.get(context, "pay_config", "free_pay_dialog_never_pop", false);
        if (hadNeverPop) {
            return false;
        }
        Date date = AdInterceptor.getDayStart(SpUtil.get(context, "hello", "new_usr_time", (long) 0), 7);
        long current = System.currentTimeMillis();
        // After the day start AdInterceptor returns for seven days past the stored new-user time,
        // the offer is switched off for good.
        if (current > date.getTime()) {
            SpUtil.put(context, "pay_config", "free_pay_dialog_never_pop", true);
            return false;
        }
        long lastPopTime = SpUtil.get(context, "pay_config", "lsat_pop_free_pay_dialog_time", 0L);
        Date todayBegin = AdInterceptor.getDayStart(current, 0);
        // The offer is due when the last recorded pop is before today's start; e.g. a pop
        // yesterday evening gives true, one this morning gives false.
        if (todayBegin.getTime() > lastPopTime) {
            return true;
        }
        return false;
    }
}
