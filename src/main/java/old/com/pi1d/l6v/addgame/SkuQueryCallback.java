/*
 * Handles a SKU detail query result for PayNavActivity, reading and writing the activity's retry
 * count, progress dialog, handler and price views. A failed query is retried twice, one second
 * apart, through RetryQueryRunnable, so three attempts run in all; after that cached prices are
 * restored, and the failure dialog appears only if none were cached and the query was not silent.
 * A successful query resets the count, stores each formatted price under "pay_config" for later
 * cache restores and shows it.
 */
package old.com.pi1d.l6v.addgame;

import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import old.com.android.billingclient.api.BillingResult;
import old.com.android.billingclient.api.SkuDetails;
import old.com.excelliance.app.pay.BillingCallback;
import old.com.excelliance.app.pay.BillingUtils;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.addgame.anim.util.resource.ResourceUtil;

class SkuQueryCallback extends BillingCallback<Void> {

    /**
     * The page being filled; every UI change and retry goes through it.
     */
    final PayNavActivity activity;
    /**
     * True for background queries, which never show the failure dialog.
     */
    final boolean silent;

    SkuQueryCallback(PayNavActivity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.a();
        String responseMessage = BillingUtils.getResponseMessage(billingResult);
        Log.d("PayNavActivity", "onSkuDetailsResponse: " + responseMessage);
        // A page that is already finishing, for example after its progress dialog was cancelled,
        // gets no updates or retries.
        if (activity.isFinishing()) {
            return;
        }
        if (!BillingUtils.isResponseOk(responseCode)) {
            // Query failed, retry or show error
            if (activity.queryRetryCount < 2) {
                // Retry after one second
                activity.queryRetryCount++;
                activity.handler.postDelayed(new RetryQueryRunnable(this),
                        TimeUnit.SECONDS.toMillis(1));
            } else {
                // Fall back to cached prices, otherwise show error dialog
                CommonUtil.dismissDialog3(activity.queryDialog);
                // Cached prices are tried even for silent queries; only the dialog is suppressed.
                if (!activity.restorePriceFromCache() && !silent) {
                    activity.showQueryFailDialog(responseCode);
                }
            }
        } else {
            // Query successful
            CommonUtil.dismissDialog3(activity.queryDialog);
            activity.payInfoLayout.setVisibility(View.VISIBLE);
            // Resetting gives a later failure its two retries again.
            activity.queryRetryCount = 0;

            // Update SKU list
            SubscriptionManager.getInstance().updateSkus(skuDetailsList);

            // Free-trial mode only needs the getDay3Detail price; the plan prices are left
            // untouched.
            if (activity.isFreeTrial()) {
                SkuDetails day3Detail = activity.billingManager.getDay3Detail(skuDetailsList);
                if (day3Detail != null) {
                    String formattedPrice = SubscriptionManager.formatPrice(day3Detail);
                    SpUtil.put(activity.context, "pay_config", "price_free", formattedPrice);
                    activity.freePayNotice.setText(String.format(
                            ResourceUtil.getString2(activity.context, "free_pay_notice1"),
                            activity.appName, formattedPrice));
                }
            } else {
                // Update pricing info
                SkuDetails monthDetail = activity.billingManager.getMonthDetail(skuDetailsList);
                if (monthDetail != null) {
                    String monthPrice = SubscriptionManager.formatPrice(monthDetail);
                    SpUtil.put(activity.context, "pay_config", "price_month", monthPrice);
                    activity.monthlyPrice.setText(String.format(
                            ResourceUtil.getString2(activity.context, "pay_nav_month_price"),
                            monthPrice));
                }
                SkuDetails yearDetail = activity.billingManager.getYearDetail(skuDetailsList);
                if (yearDetail != null) {
                    String yearPrice = SubscriptionManager.formatPrice(yearDetail);
                    SpUtil.put(activity.context, "pay_config", "price_year", yearPrice);
                    activity.annualPrice.setText(String.format(
                            ResourceUtil.getString2(activity.context, "pay_nav_year_price"),
                            yearPrice));
                }

                SkuDetails quarterDetail = activity.billingManager.getQuarterDetail(skuDetailsList);
                // The quarter row is shown only when a quarter detail exists; the scroll is
                // delayed 100 ms so it runs after the row has been made visible.
                if (quarterDetail != null) {
                    String quarterPrice = SubscriptionManager.formatPrice(quarterDetail);
                    SpUtil.put(activity.context, "pay_config", "price_quarter", quarterPrice);
                    activity.quarterlyPrice.setText(String.format(
                            ResourceUtil.getString2(activity.context, "pay_nav_quarter_price"),
                            quarterPrice));
                    activity.quarterPriceLayout.setVisibility(View.VISIBLE);
                    ThreadPoolRecycler.postDelayed(new ScrollToPriceRunnable(this), 100L);
                } else {
                    // 如果没有季费信息，隐藏季费选项
                    activity.quarterPriceLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
