/*
 * Presents a subscription page with annual, monthly and quarterly plans, or a single free-trial
 * offer when the intent's "from" extra is "free_trial". onCreate builds the views, then either
 * fetches price data on an IO thread or goes straight to querySkuList, whose SkuQueryCallback
 * fills the price texts, retries, or falls back to restorePriceFromCache. The pay button leads
 * through toPay or startFreeTrial into launchBilling, whose purchase callback records statistics
 * and sends message 1 to the handler, which opens the target activity and finishes. The handler,
 * queryDialog, queryRetryCount and price views are shared with SkuQueryCallback.
 */
package old.com.pi1d.l6v.addgame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.app.ActivityCompat;
import old.com.android.billingclient.api.BillingResult;
import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.SkuDetails;
import old.com.excelliance.app.pay.BillingCallback;
import old.com.excelliance.app.pay.BillingManager;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.crashlog.AppListManager;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.FreeTrialManager;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.XorBase64Codec;

/**
 * Every tagged view routes its clicks through onClick, and permission results arrive through the
 * ActivityCompat callback.
 */
public class PayNavActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "PayNavActivity";
    private RadioButton annualRadio;
    private RadioButton monthlyRadio;
    private RadioButton quarterRadio;
    private String packageName;
    /**
     * Time of the last price fetch; fetchPriceInfo drops calls made within 500 ms of it.
     */
    private long lastQueryTime;
    /**
     * Target class name read from the intent in onCreate; the handler, the back button and the
     * back key fall back to it when a fresh read of the extra gives null.
     */
    private String targetActivity = null;
    TextView monthlyPrice;
    TextView annualPrice;
    TextView quarterlyPrice, freePayNotice;
    Context context;
    SubscriptionManager billingManager;
    private Dialog notifyDialog;
    Dialog queryDialog;
    View payInfoLayout;
    /**
     * Count of consecutive failed SKU queries, raised and reset by SkuQueryCallback; at 2 the
     * retries stop and onResume schedules a silent re-query.
     */
    int queryRetryCount = 0;
    /**
     * Built on the thread that constructs the activity, so posted work and message 1 run there;
     * SkuQueryCallback also posts its retries to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent after a purchase callback that carries a purchase; it forwards to
            // the target activity, if one is known, and finishes this page.
            if (msg.what == 1) {
                Log.d(TAG, "MSG_BILLING_DONE: ");
                String target = getIntent().getStringExtra("targetActivity");
                if (target == null) {
                    target = targetActivity;
                }
                if (target != null) {
                    try {
                        // Result code 1 is handed to a caller that started this page for a result.
                        setResult(1);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(
                                context.getPackageName(), target));
                        // enterNum comes from the "entrance" extra read in onResume; entrances 3
                        // and 4 pass a further target to the started activity, and 4 also adds
                        // from=1.
                        if(enterNum == 3) {
                            intent.putExtra("targetActivity","old.com.pi1d.l6v.ahi33xca.ocw13sc89fxvp");
                        } else if (enterNum == 4) {
                            intent.putExtra("targetActivity","old.com.pi1d.l6v.ahi33xca.btp05ju28mixn");
                            intent.putExtra("from", 1);
                        }
                        intent.setPackage(context.getPackageName());
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                // Finishing happens even when no target was known or starting it threw.
                finish();
            }
        }
    };
    /**
     * Time of the last launchBilling attempt, used by its 2-second guard.
     */
    private long lastBillingTime = 0;
    /**
     * Set from the "entrance" extra on every onResume, -1 when the extra is absent.
     */
    int enterNum;



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code does nothing beyond super.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
                        // The length check treats a grantResults array shorter than permissions as
                        // a denial, so a missing entry also shows the toast, unless the string
                        // resource is empty.
                        if (grantResults.length < i + 1 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            String permissionString = ResourceUtil.getString2(context, "permission_string");
                            if (!TextUtils.isEmpty(permissionString)) {
                                Toast.makeText(context, permissionString, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Scanning stops at the READ_CONTACTS entry, so at most one toast appears.
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is this activity and is used by every later step, including the async callbacks.
        context = this;
        packageName = getPackageName();
        setContentView(ResourceLookup.findViewByName(context, "pay_nav_activity"));
        // targetActivity and fromSource must be read before initViews, because initViews calls
        // isFreeTrial to choose the layout.
        if (getIntent() != null) {
            targetActivity = getIntent().getStringExtra("targetActivity");
            fromSource = getIntent().getStringExtra("from");
        }
        billingManager = SubscriptionManager.getInstance();
        dialogHelper = LoadingDialogManager.getInstance();
        // The views must exist before any query starts, since the SKU callback and the cache
        // restore write into them.
        initViews();
        // With no stored VIP price data the server price info is fetched first and the SKU query
        // follows from it; otherwise the query starts at once.
        if (TextUtils.isEmpty(XorBase64Codec.getVipPriceData(context))) {
            fetchPriceInfo();
        } else {
            querySkuList(false);
        }
    }

    private void fetchPriceInfo() {
        // Calls within 500 ms of the last one are dropped, and abs also drops them if the clock
        // moved back by less than that. Example: calls at 1000 and 1300 ms, the second returns
        // here.
        if (Math.abs(System.currentTimeMillis() - lastQueryTime) < 500) {
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        // The price request runs on an IO thread; the SKU query is posted back to the handler's
        // thread only after applyOrderResponse has taken the response.
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                // 获取价格信息
                String vipPriceJson = AppListManager.getInstance().queryVipPrice(true, context);
                billingManager.applyOrderResponse(vipPriceJson);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        querySkuList(false);
                    }
                });
            }
        });
    }

    void showQueryFailDialog(int responseCode) {
        // An earlier notice is dismissed first, so repeated failures replace the dialog instead of
        // stacking.
        if (notifyDialog != null) {
            CommonUtil.dismissDialog3(notifyDialog);
        }
        String hintText;
        // Response code 3 picks the payment-check hint; every other failing code gets the network
        // hint.
        if (responseCode == 3) {
            hintText = ResourceUtil.getString2(context, "query_sku_fail_hint_check_payment");
        } else {
            hintText = ResourceUtil.getString2(context, "query_sku_fail_hint_check_network");
        }

        // The left button is hidden and both buttons only dismiss; the dialog can also be
        // cancelled.
        notifyDialog = new CustomNoticeDialogUtil.Builder()
                .setTitle(ResourceUtil.getString2(context, "hint"))
                .setContent(hintText)
                .setHideLeftButton(true)
                .setRightText(ResourceUtil.getString2(context, "query_sku_fail_hint_check_btn_i_know"))
                .setButtonCallback(new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        CommonUtil.dismissDialog3(dialog);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        CommonUtil.dismissDialog3(dialog);
                    }
                })
                .create(context);
        // Shown only when the builder produced a dialog.
        if (notifyDialog != null) {
            notifyDialog.setCancelable(true);
            CommonUtil.showDialog3(notifyDialog);
        }
    }

    void querySkuList(boolean isBackground) {
        Log.d(TAG, "querySkuList: ");
        // Only a foreground query shows progress, and only when none is showing, so retries reuse
        // the open dialog; cancelling it dismisses it and closes the page.
        if (!isBackground && (queryDialog == null || !queryDialog.isShowing())) {
            queryDialog = dialogHelper.showProgress(context,
                    ResourceUtil.getString2(context, "price_drawing"),
                    false,
                    new LoadingDialogManager.CancelListener() {
                        @Override
                        public void onCancel() {
                            CommonUtil.dismissDialog3(queryDialog);
                            finish();
                        }
                    });
        }

        // The callback carries isBackground as its silent flag, which decides whether a final
        // failure may show the notice dialog.
        BillingManager.getInstance().querySkuDetails(
                billingManager.getSubscribeSkus(),
                new SkuQueryCallback(this, isBackground));
    }

    private void initViews() {
        ImageView back = findViewById(ResourceUtil.getViewId(context, "pay_nav_back"));
        back.setImageResource(ResourceUtil.getDrawableId(context, "button_back_normal"));
        back.setOnClickListener(this);
        // Tags, not view ids, decide which branch onClick takes.
        back.setTag("payNavBack");

        Button payNow = findViewById(ResourceUtil.getViewId(context, "pay_now_btn"));
        payNow.setOnClickListener(this);
        payNow.setTag("upgradeVip");

        ImageView animImg = findViewById(ResourceUtil.getViewId(context, "anim_img"));
        animImg.setImageResource(ResourceUtil.getDrawableId(context, "priceoff"));

        annualRadio = (RadioButton) findViewById(ResourceUtil.getViewId(context, "pay_nav_rb1"));
        monthlyRadio = (RadioButton) findViewById(ResourceUtil.getViewId(context, "pay_nav_rb2"));
        quarterRadio = (RadioButton) findViewById(ResourceUtil.getViewId(context, "pay_nav_rb3"));

        int radioButtonDrawable = ResourceUtil.getDrawableId(context, "radiobt_selector");
        annualRadio.setButtonDrawable(radioButtonDrawable);
        monthlyRadio.setButtonDrawable(radioButtonDrawable);
        quarterRadio.setButtonDrawable(radioButtonDrawable);

        // Annual is the default plan; the radios themselves cannot be clicked, so the selection
        // changes only through the row clicks in onClick, which keep exactly one checked.
        annualRadio.setChecked(true);
        monthlyRadio.setClickable(false);
        annualRadio.setClickable(false);
        quarterRadio.setClickable(false);

        View yearLayout = findViewById(ResourceUtil.getViewId(context, "pay_price_rl1"));
        View monthLayout = findViewById(ResourceUtil.getViewId(context, "pay_price_rl2"));
        quarterPriceLayout = findViewById(ResourceUtil.getViewId(context, "pay_price_rl3"));

        yearLayout.setOnClickListener(this);
        yearLayout.setTag("pay_year_tv");
        monthLayout.setOnClickListener(this);
        monthLayout.setTag("pay_month_tv");
        quarterPriceLayout.setOnClickListener(this);
        quarterPriceLayout.setTag("pay_quarter_tv");
        // The quarter row stays hidden until a quarter price arrives from the query or the cache.
        quarterPriceLayout.setVisibility(View.GONE);

        annualPrice = (TextView) findViewById(ResourceUtil.getViewId(context, "annual_price"));
        // Placeholder price text stays until a real price replaces it.
        annualPrice.setText(String.format(ResourceUtil.getString2(context, "pay_nav_year_price"), "USD$*.**"));
        monthlyPrice = (TextView) findViewById(ResourceUtil.getViewId(context, "monthly_price"));
        monthlyPrice.setText(String.format(ResourceUtil.getString2(context, "pay_nav_month_price"), "USD$*.**"));
        quarterlyPrice = (TextView) findViewById(ResourceUtil.getViewId(context, "quarterly_price"));
        quarterlyPrice.setText(String.format(ResourceUtil.getString2(context, "pay_nav_quarter_price"), "USD$*.**"));

        View freePayLayout = findViewById(ResourceUtil.getViewId(context, "ll_free_pay_notice1"));
        freePayNotice = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_free_pay_notice1"));
        View normalPayLayout = findViewById(ResourceUtil.getViewId(context, "rl_normal_pay"));

        appName = ResourceUtil.getString2(context, "app_name");
        // Free-trial mode swaps the plan list for a single notice and a different button label.
        if (isFreeTrial()) {
            freePayLayout.setVisibility(View.VISIBLE);
            normalPayLayout.setVisibility(View.GONE);
            payNow.setText(ResourceUtil.getStringId(context, "btn_text_free_pay_now"));
            freePayNotice.setText(String.format(
                    ResourceUtil.getString2(context, "free_pay_notice1"),
                    appName, "USD$*.**"));
        } else {
            freePayLayout.setVisibility(View.GONE);
            normalPayLayout.setVisibility(View.VISIBLE);
            payNow.setText(ResourceUtil.getStringId(context, "pay_nav_nextstep"));
        }

        TextView payNotice = findViewById(ResourceUtil.getViewId(context, "tv_pay_notice1"));
        payNotice.setText(String.format(ResourceUtil.getString2(context, "pay_notice1"), appName));

        payInfoLayout = findViewById(ResourceUtil.getViewId(context, "pay_nav_info_ll"));
        // The info block stays hidden until a query succeeds or cached prices are restored.
        payInfoLayout.setVisibility(View.GONE);
    }

    private void launchBilling(int orderType) {
        Log.d(TAG, "launchBilling: ");
        // Attempts within 2 seconds of the previous one are ignored; the time is stored before the
        // checks below, so a failed attempt also blocks a quick retry.
        if (Math.abs(System.currentTimeMillis() - lastBillingTime) < 2000) {
            return;
        }
        lastBillingTime = System.currentTimeMillis();
        boolean gmsNotInstalled = true;
        // Play services presence is checked by package lookup; a lookup that throws leaves
        // gmsNotInstalled true, which shows the unavailable toast and stops.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("com.google.android.gms", 0);
            Log.d(TAG, "launchBilling: packageInfo = " + pInfo);
            if (pInfo != null) {
                gmsNotInstalled = false;
            }
        } catch (Exception e) {
        }
        if (gmsNotInstalled) {
            int resourceId = getResources().getIdentifier("billing_unavailable", "string", packageName);
            Toast.makeText(context, getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
            return;
        }
        // 10001 picks the cached month entry, 10002 the year, 10004 the quarter, and any other
        // type, such as 10003 from startFreeTrial, getCachedDay3.
        final SkuDetails skuDetail = orderType == 10001 ? billingManager.getCachedMonth() :
                orderType == 10002 ? billingManager.getCachedYear() :
                        orderType == 10004 ? billingManager.getCachedQuarter() :
                                billingManager.getCachedDay3();
        Logger2.logDebug(TAG, "launchBilling: skuDetails = " + skuDetail);
        // With nothing cached for the chosen plan, for instance before any successful SKU query,
        // billing is not started.
        if (skuDetail == null) {
            Toast.makeText(context, ResourceUtil.getString2(context, "launch_billing_fail_hint"), Toast.LENGTH_SHORT).show();
            return;
        }
        BillingManager.getInstance().purchase(
                this,
                skuDetail,
                new BillingCallback<BillingResult>() {
                    @Override
                    public void onPurchase(BillingResult error, Purchase purchase) {
                        Log.d(TAG, "onPayFinish:");
                        Logger2.logDebug(TAG, "onPayFinish: purchase = " + purchase);
                        // This flag is written on every purchase callback, with or without a
                        // purchase.
                        SpUtil.put(context, "free_vip_sp", "user_no_use", 100);
                        // A null purchase records a plan statistic and ends here, so the page
                        // stays open and no message is sent.
                        if (purchase == null) {
                            recordSkuStatistic(skuDetail);
                            return;
                        } else if (TextUtils.equals(purchase.a(), skuDetail.a())) {
                            if (orderType == 10001) {
                                StatisticsBuilder.create().newBean().withDescription("月费").withPriKey1(96000)
                                        .withPriKey2(StatParams.getGroup()).withPriKey3(1).withPriKey4(1).withIntKey0()
                                        .uploadImmediate(context);
                            } else if (orderType == 10002) {
                                StatisticsBuilder.create().newBean().withDescription("年费").withPriKey1(96000)
                                        .withPriKey2(StatParams.getGroup()).withPriKey3(2).withPriKey4(1).withIntKey0()
                                        .uploadImmediate(context);
                            } else if (orderType == 10004) {
                                StatisticsBuilder.create().newBean().withDescription("季费").withPriKey1(96000)
                                        .withPriKey2(StatParams.getGroup()).withPriKey3(5).withPriKey4(1).withIntKey0()
                                        .uploadImmediate(context);
                            } else {
                                SpUtil.put(context, "free_vip_sp", "user_no_use", 100);
                            }
                            Map<String, Object> eventValues = new HashMap<>();
                            eventValues.put("sku", skuDetail.a());
                            // The value from e() is divided by one million as a double; for
                            // example 4990000 becomes 4.99.
                            eventValues.put("af_revenue", skuDetail.e() * 1d / 1000_000);
                            eventValues.put("af_currency", skuDetail.f());
                            eventValues.put("orderInfo", purchase.e());
                            AppsTracker.trackEvent(context, "pay_success", eventValues);
                        }
                        // This and the steps below run for any non-null purchase, matched or not.
                        recordFirstPayStatistic(purchase);
                        // Pending message 1 is removed first, so only one forward-and-finish is
                        // ever queued.
                        handler.removeMessages(1);
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                        sendBroadcast(new Intent(getPackageName() + ".action.update.vip"));
                    }

                    @Override
                    public void onFailure(BillingResult error) {
                        // Posting through the handler shows the toast on the handler's thread,
                        // whatever thread delivers the failure.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, ResourceUtil.getString2(context, "check_network"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void toPay() {
        Log.d(TAG, "toPay: ");
        // Month and year SKUs must both be known; the quarter SKU is not checked here, so a
        // quarter purchase relies on launchBilling's cache lookup.
        if (TextUtils.isEmpty(billingManager.getMonthSku()) || TextUtils.isEmpty(billingManager.getYearSku())) {
            Toast.makeText(context, ResourceUtil.getString2(context, "check_network"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (annualRadio.isChecked()) {
            launchBilling(10002);
            // Each click statistic is uploaded even when launchBilling returned early because of
            // its guards.
            StatisticsBuilder.create().newBean().withDescription("年费订阅-点击现在升级VIP").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(4).withPriKey4(4).withIntKey0()
                    .uploadImmediate(context);
        } else if (monthlyRadio.isChecked()) {
            launchBilling(10001);
            StatisticsBuilder.create().newBean().withDescription("月费订阅-点击现在升级VIP").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(3).withPriKey4(4).withIntKey0()
                    .uploadImmediate(context);
        } else if (quarterRadio.isChecked()) {
            launchBilling(10004);
            StatisticsBuilder.create().newBean().withDescription("季费订阅-点击现在升级VIP").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(6).withPriKey4(4).withIntKey0()
                    .uploadImmediate(context);
        }
        Map<String, Object> eventValues = new HashMap<>();
        // When neither annual nor monthly is checked the type is reported as quarterly.
        String payType = annualRadio.isChecked() ? "annual" : (monthlyRadio.isChecked() ? "monthly" : "quarterly");
        eventValues.put("pay_type", payType);
        AppsTracker.trackEvent(context, "click_get_vip_now", eventValues);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if ("payNavBack".equals(tag)) {
            String target = getIntent().getStringExtra("targetActivity");
            if (target == null) {
                target = targetActivity;
            }
            // Only these two targets are reopened on back; any other target, or none, just
            // finishes this page.
            if ("old.com.pi1d.l6v.addgame.StartActivity".equals(target)
                    || "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka".equals(target)) {
                try {
                    // The pronav flag is set before navigating, so it is stored even if starting
                    // the activity fails.
                    markProNavShown();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(
                            context.getPackageName(), target));
                    intent.setPackage(context.getPackageName());
                    // Started with NEW_TASK, unlike the back-key path in onKeyDown.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        } else if ("pay_year_tv".equals(tag)) {
            // Each row click checks its own radio and clears the other two, then uploads a
            // selection statistic.
            annualRadio.setChecked(true);
            quarterRadio.setChecked(false);
            monthlyRadio.setChecked(false);
            StatisticsBuilder.create().newBean().withDescription("点击年费订阅").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(4).withIntKey0()
                    .uploadImmediate(context);
        } else if ("pay_month_tv".equals(tag)) {
            monthlyRadio.setChecked(true);
            quarterRadio.setChecked(false);
            annualRadio.setChecked(false);
            StatisticsBuilder.create().newBean().withDescription("点击月费订阅").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(3).withIntKey0()
                    .uploadImmediate(context);
        } else if ("pay_quarter_tv".equals(tag)) {
            monthlyRadio.setChecked(false);
            annualRadio.setChecked(false);
            quarterRadio.setChecked(true);
            StatisticsBuilder.create().newBean().withDescription("点击季费订阅").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(6).withIntKey0()
                    .uploadImmediate(context);
        } else if ("upgradeVip".equals(tag)) {
            // The pay button branches on the same free-trial flag that chose the layout in
            // initViews.
            if (isFreeTrial()) {
                startFreeTrial();
            } else {
                toPay();
            }
        }
    }

    private void markProNavShown() {
        // Kept in the "hello" preferences with MODE_MULTI_PROCESS; a write happens only while the
        // flag is still false.
        SharedPreferences cache = getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        if (!cache.getBoolean("pronav", false)) {
            cache.edit().putBoolean("pronav", true)
                    .apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back button's navigation and finishes; the event still goes to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String target = getIntent().getStringExtra("targetActivity");
            if (target == null) {
                target = targetActivity;
            }
            if ("old.com.pi1d.l6v.addgame.StartActivity".equals(target)
                    || "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka".equals(target)) {
                try {
                    markProNavShown();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(
                            context.getPackageName(), target));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports page 2's duration, paired with PageTimer.markStart(2) in onResume.
        PageTimer.reportDuration(context, 2);
    }

    final boolean restorePriceFromCache() {
        // Called by SkuQueryCallback once retries run out; returns whether any cached price was
        // shown, and false lets the caller show the failure dialog unless the query was silent.
        if (isFreeTrial()) {
            // Free-trial mode looks only at the stored free price.
            String freePrice = SpUtil.get(context, "pay_config", "price_free", "");
            if (!TextUtils.isEmpty(freePrice)) {
                freePayNotice.setText(String.format(
                        ResourceUtil.getString2(context, "free_pay_notice1"),
                        appName, freePrice));
                payInfoLayout.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        } else {
            // Each plan's cached price is applied on its own; one hit is enough to reveal the info
            // block and return true, while the quarter row appears only with a cached quarter
            // price.
            boolean priceLoaded = false;
            String monthPrice = SpUtil.get(context, "pay_config", "price_month", "");
            if (!TextUtils.isEmpty(monthPrice)) {
                monthlyPrice.setText(String.format(
                        ResourceUtil.getString2(context, "pay_nav_month_price"),
                        monthPrice));
                priceLoaded = true;
            }
            String yearPrice = SpUtil.get(context, "pay_config", "price_year", "");
            if (!TextUtils.isEmpty(yearPrice)) {
                annualPrice.setText(String.format(
                        ResourceUtil.getString2(context, "pay_nav_year_price"),
                        yearPrice));
                priceLoaded = true;
            }

            // 恢复季费价格
            String quarterPrice = SpUtil.get(context, "pay_config", "price_quarter", "");
            if (!TextUtils.isEmpty(quarterPrice)) {
                quarterlyPrice.setText(String.format(
                        ResourceUtil.getString2(context, "pay_nav_quarter_price"),
                        quarterPrice));
                quarterPriceLayout.setVisibility(View.VISIBLE);
                priceLoaded = true;
            }

            if (priceLoaded) {
                payInfoLayout.setVisibility(View.VISIBLE);
            }

            return priceLoaded;
        }
    }

 
    private void startFreeTrial() {
        // The progress text comes from a string resource looked up by name.
        String progressMessage = context.getResources().getString(
                context.getResources().getIdentifier("free_trial_progress", "string", context.getPackageName()));
        LoadingDialogManager.getInstance().showProgress(context, progressMessage);
        FreeTrialManager.getInstance().fetchTrialStatusAsync(context, new FreeTrialManager.TrialCallback() {
            @Override
            public void onSuccess(int status) {
                LoadingDialogManager.getInstance().dismissProgress();
                // Status 1 starts billing with type 10003, which launchBilling resolves to
                // getCachedDay3; status 2 also writes the user_no_use flag before the toast; any
                // other status only toasts.
                if (status == 1) {
                    launchBilling(10003);
                } else if (status == 2) {
                    SpUtil.put(context, "free_vip_sp", "user_no_use", 100);
                    FreeTrialManager.getInstance().showFreeTrialToast(context, status);
                } else {
                    FreeTrialManager.getInstance().showFreeTrialToast(context, status);
                }
            }

            @Override
            public void onFailure() {
                // A failed status fetch closes the progress and shows the network error text.
                LoadingDialogManager.getInstance().dismissProgress();
                int stringResId = context.getResources().getIdentifier("network_error", "string", context.getPackageName());
                String errorMsg = context.getString(stringResId);
                ToastUtils.show(context, errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page 2's timer, which onPause reports.
        PageTimer.markStart(2);
        // Re-read on each resume into enterNum for the handler's routing after a purchase.
        enterNum = getIntent().getIntExtra("entrance", -1);
        Log.d(TAG, "enterNum = " + enterNum);
        // A count of 2 means the last query ran out of retries; coming back to the page then
        // retries silently after one second, with no progress dialog or failure notice.
        if (queryRetryCount == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    querySkuList(true);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    public void recordFirstPayStatistic(Purchase purchase) {
        // Nothing is recorded without a stored first-entry time (0 means none) or without a
        // purchase.
        long entryTime = SpUtil.get(context, "statistic_flag", "first_in_time", 0L);
        if (entryTime == 0) {
            return;
        }
        if (purchase == null) {
            return;
        }
        // Plans are matched in month, year, quarter order; each is reported once, guarded by its
        // own first_pay flag, with the milliseconds since first entry. Example: entry 1,000,000
        // and now 1,060,000 give "60000".
        if (billingManager.getMonthSku().equals(purchase.a())) {
            boolean isFirstMonthPay = SpUtil.get(context, "statistic_flag", "first_pay_month", true);
            if (isFirstMonthPay) {
                SpUtil.put(context, "statistic_flag", "first_pay_month", false);
                StatisticsBuilder.create().newBean().withDescription("月费").withPriKey1(96000)
                        .withPriKey2(StatParams.getGroup()).withPriKey3(1).withPriKey4(3)
                        .withStringKey1("" + (System.currentTimeMillis() - entryTime))
                        .uploadImmediate(context);
            }
        } else if (billingManager.getYearSku().equals(purchase.a())) {
            boolean isFirstYearPay = SpUtil.get(context, "statistic_flag", "first_pay_year", true);
            if (isFirstYearPay) {
                SpUtil.put(context, "statistic_flag", "first_pay_year", false);
                StatisticsBuilder.create().newBean().withDescription("年费").withPriKey1(96000)
                        .withPriKey2(StatParams.getGroup()).withPriKey3(2).withPriKey4(3)
                        .withStringKey1("" + (System.currentTimeMillis() - entryTime))
                        .uploadImmediate(context);
            }
        } else if (billingManager.getQuarterSku().equals(purchase.a())) {
            boolean isFirstQuarterPay = SpUtil.get(context, "statistic_flag", "first_pay_quarter", true);
            if (isFirstQuarterPay) {
                SpUtil.put(context, "statistic_flag", "first_pay_quarter", false);
                StatisticsBuilder.create().newBean().withDescription("季费").withPriKey1(96000)
                        .withPriKey2(StatParams.getGroup()).withPriKey3(5).withPriKey4(3)
                        .withStringKey1("" + (System.currentTimeMillis() - entryTime))
                        .uploadImmediate(context);
            }
        }
    }

    /**
     * Called when a purchase callback has no purchase; a SKU matching none of month, year or
     * quarter uploads nothing.
     */
    public void recordSkuStatistic(SkuDetails sku) {
        if (sku == null) {
            return;
        }
        if (sku.a().equals(billingManager.getMonthSku())) {
            StatisticsBuilder.create().newBean().withDescription("月费").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(1).withPriKey4(2).withIntKey0()
                    .uploadImmediate(context);
        } else if (sku.a().equals(billingManager.getYearSku())) {
            StatisticsBuilder.create().newBean().withDescription("年费").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(2).withPriKey4(2).withIntKey0()
                    .uploadImmediate(context);
        } else if (sku.a().equals(billingManager.getQuarterSku())) {
            StatisticsBuilder.create().newBean().withDescription("季费").withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup()).withPriKey3(5).withPriKey4(2).withIntKey0()
                    .uploadImmediate(context);
        }
    }

    /**
     * Loading-dialog helper set in onCreate and used for the query progress.
     */
    private LoadingDialogManager dialogHelper;
    /**
     * The "from" string extra read in onCreate, tested by isFreeTrial.
     */
    private String fromSource;
    String appName;
    /**
     * The quarter row, hidden in initViews and shown once a quarter price is known.
     */
    View quarterPriceLayout;


    final boolean isFreeTrial() {
        // Only the exact value "free_trial" turns the mode on; null or any other value gives the
        // normal plan list.
        return "free_trial".equals(fromSource);
    }
}
