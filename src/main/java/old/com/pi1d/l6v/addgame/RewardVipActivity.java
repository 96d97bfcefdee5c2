/*
 * Runs a page where the user watches rewarded video ads to earn pending membership days, then
 * claims them. onCreate inflates the layout by name, binds views, asks the server for the current
 * state through syncServerInfo, and preloads a RewardAd picked by a stored platform type. Each
 * decoded server reply is stored as the "server_info" preference and read back through
 * AdmobAwardUtil in refreshViews. Watching runs through startWatchVideo, the Handler's poll and
 * timeout messages and the ad callbacks, where a reward posts request type "2". Claiming posts
 * type "3", and onStop stores the next local midnight, which a later sync compares with the clock
 * to decide whether to post type "4".
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.ads.RewardAd;
import old.com.excelliance.kxqp.ads.RewardAdCallback;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;
import old.com.addgame.anim.util.resource.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * admob活动页面
 */
public class RewardVipActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AdMobAwardActivity";
    /**
     * Set to this in onCreate. The null checks on it elsewhere only matter for calls made before
     * that assignment.
     */
    private Context context;
    private View watchVideosView;
    private View getVipButton;
    private View rulesView;
    private TextView pendingVipText;
    private TextView receivedVipText;
    private View getVipContent;
    /**
     * Tags set on the clickable views in bindViews. onClick turns the tag back into an int to
     * route the click, so each clickable view needs one of these values.
     */
    private static final int TAG_LAYOUT = 1;
    private static final int TAG_BUTTON_BACK = 101;
    private static final int TAG_LL_RULES = 102;
    private static final int TAG_BUTTON_GET_VIP = 103;
    private static final int TAG_RL_WATCH_VIDEO = 104;
    /**
     * Handler message codes. MSG_SHOW_REWARD_AD polls for a loaded ad, and MSG_LOAD_TIME_OUT ends
     * the wait.
     */
    private static final int MSG_SHOW_REWARD_AD = 1000;
    private static final int MSG_LOAD_TIME_OUT = 1001;
    /**
     * In seconds. startWatchVideo converts it to milliseconds, so the timeout fires 10 s after a
     * watch tap.
     */
    private static final int TIME_LOAD_OUT = 10;
    /**
     * Shared by all clickable views, so one 500 ms debounce window covers every button on the
     * page.
     */
    private long lastClickTime;
    /**
     * Stays null when no factory matches the stored platform type, and onResume then closes the
     * page.
     */
    private RewardAd rewardAd;
    /**
     * Once set, onError stops retrying. The next watch tap clears it and starts a fresh preload.
     */
    private boolean loadTimedOut;//判断广告是是否加载超时
    private TextView getVipButtonText;
    private View getVipImage;
    private LoadingDialogManager loadingDialog;
    /**
     * Mirrors the last argument to updateButtonBackground, which is true only when the server
     * reports pending days above zero.
     */
    private boolean canGetVip;
    /**
     * Set as soon as a sync reply decodes to non-empty text. onStop records the next midnight only
     * when this is true.
     */
    private boolean hasServerInfo;
    /**
     * Counts consecutive preload errors. At 3, onError stops retrying, and startWatchVideo resets
     * it to 0 on every tap.
     */
    private int failCount;
    /**
     * Drives the wait for an ad after a watch tap. MSG_SHOW_REWARD_AD re-posts itself every second
     * until the ad is loaded, and MSG_LOAD_TIME_OUT stops that loop if loading is still
     * unfinished. onDestroy clears both.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_REWARD_AD:
                    if (rewardAd.isLoaded()) {
                        showRewardAd();
                    } else {
                        // Removing before re-posting keeps at most one poll pending, so repeated
                        // taps don't stack up parallel loops.
                        handler.removeMessages(MSG_SHOW_REWARD_AD);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_REWARD_AD, 1000L);
                    }
                    break;
                case MSG_LOAD_TIME_OUT:
                    if (!rewardAd.isLoaded()) {
                        handler.removeMessages(MSG_SHOW_REWARD_AD);
                        loadTimedOut = true;
                        // The timeout toast appears only if a loading dialog was ever created,
                        // which showLoading in startWatchVideo normally ensures.
                        if (loadingDialog != null) {
                            loadingDialog.dismissProgress();
                            ToastUtils.show(context, ResourceUtil.getString2(context, "network_error_later"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the short standard-time name of the device zone. Daylight saving is ignored because
     * the first argument is false. It is used only for logging in onCreate.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Builds the plain JSON request body shared by all server calls: channel, sub-channel, user
     * id, zone name, client time in that zone, and the request type passed in params. Returns null
     * if JSONObject throws, and callers encrypt whatever comes back.
     */
    public static String buildParams(Context context, String params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chid", GameHelper.getApkMainChannel(context));
            jsonObject.put("subchid", GameHelper.getApkSubChannel(context));
            jsonObject.put("uid", AppListManager.getInstance().getUserIdOrFetch());
            String gmt = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            jsonObject.put("gmt", gmt);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // If the short name is not an ID that TimeZone recognises, getTimeZone falls back to
            // GMT, and clientTime is then formatted in GMT.
            sdf.setTimeZone(TimeZone.getTimeZone(gmt));
            String date = sdf.format(new Date());
            Log.d(TAG, "getParams: date = " + date);
            jsonObject.put("clientTime", date);
            jsonObject.put("type", params);
            Log.d(TAG, "getParams: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Records canClickable in canGetVip, which onClick checks, and swaps the button drawable by
     * resource name. getIdentifier yields 0 when the name is missing.
     */
    private void updateButtonBackground(boolean canClickable) {
        canGetVip = canClickable;
        if (canClickable) {
            getVipButton.setBackgroundResource(context.getResources()
                    .getIdentifier("user_button_bg_selector", "drawable", context.getPackageName()));
        } else {
            getVipButton.setBackgroundResource(context.getResources()
                    .getIdentifier("user_button_bg_disable", "drawable", context.getPackageName()));
        }
    }

    /**
     * 显示广告
     */
    private void showRewardAd() {
        // The timeout is cancelled before showing, so an ad that loads in time is not followed by
        // the network-error toast.
        handler.removeMessages(MSG_LOAD_TIME_OUT);
        if (rewardAd != null) {
            rewardAd.show();
        }
    }

    /**
     * Posts request type "1" and handles the reply in stages. Empty replies and parse failures
     * both close the page through showNetworkError. A reply whose URL decoding yields nothing just
     * returns, with the dialog dismissed and the page left open. Otherwise it checks clock drift,
     * may start claimDailyAward, stores the reply and refreshes the views.
     */
    private void syncServerInfo() {
        String params = buildParams(context, "1");
        Log.d(TAG, "toServer: params = " + params);
        String encrypt = ContentCipher.encrypt(params);
        showLoading();
        OkNetUtil.getInstance()
                .postRequestAsync(ApiUrls.activityUrl, encrypt, new OkNetUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        String decode = "";
                        Log.d(TAG, "onSuccess: " + response);
                        if (TextUtils.isEmpty(response)) {
                            Log.d(TAG, "toServer onSuccess response is empty");
                            showNetworkError();
                            return;
                        }
                        try {
                            // If decoding throws, decode stays empty and the empty-check below
                            // returns quietly.
                            decode = URLDecoder.decode(response, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onSuccess: decode = " + decode);
                        if (TextUtils.isEmpty(decode)) {
                            return;
                        }
                        // Set before the JSON is parsed, so even a reply that then fails the
                        // checks below lets onStop record a midnight.
                        hasServerInfo = true;
                        try {
                            JSONObject jsonObject = new JSONObject(decode);
                            String serverTimeStr = jsonObject.optString("serverTime");
                            //判断时间
                            long nowSeconds = System.currentTimeMillis() / 1000;
                            // optString returns "" when serverTime is absent. parseLong then
                            // throws, and the catch below closes the page.
                            long serverTime = Long.parseLong(serverTimeStr);
                            long spaceTime = Math.abs(nowSeconds - serverTime);
                            // The allowed drift is 20*60 = 1200 s. For example, a device clock 25
                            // minutes off gives 1500 s, so the user sees a toast and the page
                            // closes.
                            if (spaceTime > 20 * 60) {
                                Log.d(TAG, "onSuccess: time is exception");
                                ToastUtils.show(context, ResourceUtil.getString2(context, "system_time_exception"));
                                finishIfAlive();
                                return;
                            }
                            //读取上次记录的零点时间
                            long now = System.currentTimeMillis();
                            // Holds the next-midnight stamp that onStop saved. A value of 0 means
                            // none has been saved, or the last daily claim cleared it.
                            long last_claim_time = SpUtil.get(context, "free_vip_sp", "admob_award_last_time", 0L);
                            Log.d(TAG, "onSuccess: currentTimeMillis = " + now + ", ZeroTime = " + last_claim_time);
                            // Example: onStop at 15:00 saved the coming midnight, and a sync at
                            // 09:00 the next day finds now past it, so claimDailyAward starts.
                            // That call is asynchronous, so this handler still stores and shows
                            // its own reply first, and the claim reply overwrites it later.
                            if (now != 0 && last_claim_time != 0) {
                                if (now > last_claim_time) {
                                    //跨天处理
                                    claimDailyAward();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "toServer onSuccess: Exception");
                            showNetworkError();
                            return;
                        }
                        SpUtil.put(context, "admob_award", "server_info", decode);
                        refreshViews();
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d(TAG, "toServer onFailed info = " + error);
                        dismissLoading();
                        showNetworkError();
                    }
                });
    }

    /**
     * Posts request type "4". On a decoded reply it clears the stored midnight, replaces the
     * stored server info and refreshes the views. Empty replies and request failures close the
     * page.
     */
    private void claimDailyAward() {
        String params = buildParams(context, "4");
        Log.d(TAG, "toServer: params = " + params);
        String encrypt = ContentCipher.encrypt(params);
        showLoading();
        OkNetUtil.getInstance()
                .postRequestAsync(ApiUrls.activityUrl, encrypt, new OkNetUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        String decode = "";
                        Log.d(TAG, "onSuccess: " + response);
                        if (TextUtils.isEmpty(response)) {
                            Log.d(TAG, "toServer onSuccess response is empty");
                            showNetworkError();
                            return;
                        }
                        try {
                            decode = URLDecoder.decode(response, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onSuccess: decode = " + decode);
                        if (TextUtils.isEmpty(decode)) {
                            return;
                        }
                        //领取成功则设置上次领取时间为0
                        SpUtil.put(context, "free_vip_sp", "admob_award_last_time", 0L);
                        SpUtil.put(context, "admob_award", "server_info", decode);
                        refreshViews();
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d(TAG, "toServer onFailed info = " + error);
                        dismissLoading();
                        showNetworkError();
                    }
                });
    }

    /**
     * Shows the error toast and leaves the page. This is skipped while the activity is already
     * finishing, so it never runs twice.
     */
    private void showNetworkError() {
        if (context != null && !isFinishing()) {
            ToastUtils.show(context, ResourceUtil.getString2(context, "network_error_later"));
            closeActivity();
        }
    }

    private void finishIfAlive() {
        if (context != null && !isFinishing()) {
            closeActivity();
        }
    }

    private void dismissLoading() {
        if (context != null && !isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismissProgress();
            }
        }
    }

    /**
     * Lazily takes the shared LoadingDialogManager instance and shows it with the localized
     * "loading" text. Nothing is shown while the activity is finishing.
     */
    private void showLoading() {
        if (context != null && !isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogManager.getInstance();
            }
            loadingDialog.showProgress(context, ResourceUtil.getString2(context, "loading"));
        }
    }

    /**
     * Parses the stored server info first so every getter below reads the latest reply, then
     * updates each bound view. Example: 2 pending days shows "2" plus the days_unit text, 3 of 5
     * videos shows "3/5", and the claim button is enabled because 2 > 0.
     */
    private void refreshViews() {
        if (context == null) {
            return;
        }
        AdmobAwardUtil.parseServerInfo(RewardVipActivity.this.context);
        String rules = AdmobAwardUtil.getRules(RewardVipActivity.this.context);
        if (rulesView != null) {
            if (TextUtils.isEmpty(rules)) {
                rulesView.setVisibility(View.GONE);
            } else {
                rulesView.setVisibility(View.VISIBLE);
            }
        }
        int pendingVipDays = AdmobAwardUtil.getPendingDays(RewardVipActivity.this.context);
        if (pendingVipText != null) {
            pendingVipText.setText(pendingVipDays + ResourceUtil.getString2(RewardVipActivity.this.context, "days_unit"));
        }
        if (receivedVipText != null) {
            int receivedVipDays = AdmobAwardUtil.getReceivedVipDays(RewardVipActivity.this.context);
            receivedVipText.setText(receivedVipDays + ResourceUtil.getString2(RewardVipActivity.this.context, "days_unit"));
        }
        if (getVipButtonText != null) {
            int maxVideos = AdmobAwardUtil.getMaxVideos(RewardVipActivity.this.context);
            int videoCounts = AdmobAwardUtil.getVideoCounts(RewardVipActivity.this.context);
            getVipButtonText.setText(videoCounts + "/" + maxVideos);
        }
        if (getVipButton != null) {
            if (pendingVipDays > 0) {
                updateButtonBackground(true);
            } else {
                updateButtonBackground(false);
            }
        }
    }

    /**
     * Resolves each view ID by resource name. An ID of 0 skips that view and leaves its field
     * null, which is why refreshViews checks each field.
     */
    private void bindViews() {
        int layoutId = ResourceUtil.getViewId(RewardVipActivity.this.context, "iv_get_vip");
        if (layoutId != 0) {
            getVipImage = findViewById(layoutId);
            // The int tag is read back in onClick through toString and Integer.valueOf.
            getVipImage.setTag(TAG_LAYOUT);
            getVipImage.setOnClickListener(RewardVipActivity.this);
        }
        int iv_back = ResourceUtil.getViewId(RewardVipActivity.this.context, "iv_back");
        if (iv_back != 0) {
            backView = findViewById(iv_back);
            backView.setTag(TAG_BUTTON_BACK);
            backView.setOnClickListener(RewardVipActivity.this);
        }
        int ll_rules = ResourceUtil.getViewId(RewardVipActivity.this.context, "ll_rules");
        if (ll_rules != 0) {
            rulesView = findViewById(ll_rules);
            rulesView.setTag(TAG_LL_RULES);
            rulesView.setOnClickListener(RewardVipActivity.this);
        }
        int tv_pending_vip = ResourceUtil.getViewId(RewardVipActivity.this.context, "tv_pending_vip");
        if (tv_pending_vip != 0) {
            pendingVipText = findViewById(tv_pending_vip);
        }
        int tv_received_vip = ResourceUtil.getViewId(RewardVipActivity.this.context, "tv_received_vip");
        if (tv_received_vip != 0) {
            receivedVipText = findViewById(tv_received_vip);
        }
        int get_vip_content = ResourceUtil.getViewId(RewardVipActivity.this.context, "get_vip_content");
        if (get_vip_content != 0) {
            getVipContent = findViewById(get_vip_content);
        }
        int tv_button_get_vip = ResourceUtil.getViewId(RewardVipActivity.this.context, "tv_button_get_vip");
        if (tv_button_get_vip != 0) {
            getVipButtonText = findViewById(tv_button_get_vip);
        }
        int rl_watch_videos = ResourceUtil.getViewId(RewardVipActivity.this.context, "rl_watch_videos");
        if (rl_watch_videos != 0) {
            watchVideosView = findViewById(rl_watch_videos);
            watchVideosView.setTag(TAG_RL_WATCH_VIDEO);
            watchVideosView.setOnClickListener(RewardVipActivity.this);
        }
        int tv_get_vip = ResourceUtil.getViewId(RewardVipActivity.this.context, "tv_get_vip");
        if (tv_get_vip != 0) {
            getVipButton = findViewById(tv_get_vip);
            getVipButton.setTag(TAG_BUTTON_GET_VIP);
            getVipButton.setOnClickListener(RewardVipActivity.this);
            // The claim button starts disabled until a server reply reports pending days.
            updateButtonBackground(false);
        }
    }

    /**
     * Registers a fresh callback set on each call. It does nothing when rewardAd is null.
     * onAdDismiss and onError call it again to chain the next load or retry.
     */
    private void preloadRewardAd() {
        if (rewardAd != null) {
            rewardAd.preload(RewardVipActivity.this.context, new RewardAdCallback() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onRewarded() {
                    //显示奖励,需要和服务端交互
                    String params = buildParams(context, "2");
                    String encrypt = ContentCipher.encrypt(params);
                    showLoading();
                    OkNetUtil.getInstance().postRequestAsync(ApiUrls.activityUrl, encrypt, new OkNetUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            dismissLoading();
                            String decode = "";
                            Log.d(TAG, "onSuccess: " + response);
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            try {
                                decode = URLDecoder.decode(response, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onSuccess: decode = " + decode);
                            if (TextUtils.isEmpty(decode)) {
                                return;
                            }
                            SpUtil.put(context, "admob_award", "server_info", decode);
                            refreshViews();
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.d(TAG, "loadRewardedVideoAd onFailed: " + error);
                            if (context != null && !isFinishing()) {
                                dismissLoading();
                                ToastUtils.show(context, ResourceUtil.getString2(context, "network_error"));
                            }
                        }
                    });
                }

                @Override
                public void onAdDismiss() {
                    // The loading dialog from the watch tap stays up while the ad plays and is
                    // removed only here, or by a reward request. The next ad is loaded right away.
                    dismissLoading();
                    preloadRewardAd();
                }

                @Override
                public void onError(RewardAd.RewardError error) {
                    // After a timeout, errors are ignored so no retry chain runs in the
                    // background. The next watch tap restarts loading.
                    if (loadTimedOut) {
                        return;
                    }
                    failCount++;
                    if (context != null && !isFinishing()) {
                        try {
                            // The first and second errors retry at once. The third stops retrying
                            // and shows a toast if a dialog exists. For example, failCount 1 and 2
                            // reload, and 3 gives up until startWatchVideo resets it.
                            if (failCount < 3) {
                                preloadRewardAd();
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismissProgress();
                                    ToastUtils.show(context, ResourceUtil.getString2(context, "network_error_later"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onWarn(RewardAd.RewardError error) {

                }

                @Override
                public void onRewardError(RewardAd.RewardError error) {

                }
            });
        }
    }

    /**
     * 关闭当前界面
     */
    private void closeActivity() {
        // Finishes with no enter animation and an exit animation looked up by name. getIdentifier
        // gives 0 if the name is missing.
        finish();
        overridePendingTransition(0, getResources().getIdentifier("zoom_out", "anim", getPackageName()));
    }

    /**
     * Refuses when today's video count has reached the server maximum, for example 5 of 5.
     * Otherwise it shows the loading dialog, restarts loading if needed and arms the timeout. It
     * then shows the ad at once if it is ready, or starts the one-second poll.
     */
    private void startWatchVideo() {
        if (AdmobAwardUtil.getVideoCounts(RewardVipActivity.this.context)
                >= AdmobAwardUtil.getMaxVideos(RewardVipActivity.this.context)) {
            ToastUtils.show(RewardVipActivity.this.context, ResourceUtil.getString2(RewardVipActivity.this.context, "watch_video_max_count"));
            return;
        }
        // Read before failCount is reset on the next line, because a stopped retry chain must be
        // restarted below.
        boolean preloadGaveUp = failCount >= 3;
        failCount = 0;
        showLoading();
        // A fresh preload is started only after a timeout or after the retries gave up. Otherwise
        // the preload from onCreate, an earlier retry or the last dismissal is reused.
        if (loadTimedOut || preloadGaveUp) {
            loadTimedOut = false;
            preloadRewardAd();
        }
        // Posted before the isLoaded check so that an immediate showRewardAd can remove it again.
        handler.sendEmptyMessageDelayed(MSG_LOAD_TIME_OUT, TimeUnit.SECONDS.toMillis(TIME_LOAD_OUT));
        if (rewardAd.isLoaded()) {
            showRewardAd();
        } else {
            handler.removeMessages(MSG_SHOW_REWARD_AD);
            handler.sendEmptyMessageDelayed(MSG_SHOW_REWARD_AD, 1000L);
        }
    }

    /**
     * Builds and shows the rules dialog from an inflated layout, using a theme and background
     * colour looked up by name. Returns null if the layout is missing or the activity is
     * finishing. The cast to Activity holds because context is this activity.
     */
    private Dialog showCustomDialog() {
        View contentView = ResourceUtil.inflateLayout(RewardVipActivity.this.context, "dialog_custom_admob_award_ly");
        if (contentView == null) {
            return null;
        }
        int styleId = ResourceUtil.getStyleId(RewardVipActivity.this.context, "pop_custom_dialog_theme");
        final Dialog customDialog = new Dialog(RewardVipActivity.this.context, styleId);
        if (((Activity) RewardVipActivity.this.context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        customDialog.setContentView(contentView);

        Window window = customDialog.getWindow();
        window.setBackgroundDrawableResource(RewardVipActivity.this.context.getResources()
                .getIdentifier("dialog_bg_color", "color", RewardVipActivity.this.context.getPackageName()));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        View btnClose = customDialog.findViewById(ResourceUtil.getViewId(RewardVipActivity.this.context, "fl_close"));
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                }
            });
        }
        TextView contentTextView = customDialog.findViewById(ResourceUtil.getViewId(RewardVipActivity.this.context, "tv_content"));
        String rules = AdmobAwardUtil.getRules(RewardVipActivity.this.context);
        contentTextView.setText(rules);
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
        return customDialog;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private View backView;

    @Override
    public void onClick(View v) {
        // Each clickable view carries an int tag from bindViews. The abs lets taps through after
        // the clock moves backwards. For example, a second tap 300 ms after the first is dropped.
        int tag = Integer.valueOf(v.getTag().toString());
        long intervalTime = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (intervalTime <= 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (tag) {
            case TAG_LAYOUT:
                startWatchVideo();
                StatisticsBuilder.create().newBean()
                        .withDescription("点击banner看广告").withPriKey1(101000)
                        .withPriKey2(3).withIntKey0()
                        .upload(context);
                break;
            case TAG_BUTTON_BACK:
                closeActivity();
                break;
            case TAG_LL_RULES:
                showCustomDialog();
                StatisticsBuilder.create().newBean()
                        .withDescription("点击活动规则").withPriKey1(101000)
                        .withPriKey2(2).withIntKey0()
                        .upload(context);
                break;
            case TAG_BUTTON_GET_VIP:
                int day = AdmobAwardUtil.getPendingDays(RewardVipActivity.this.context);
                int counts = AdmobAwardUtil.getVideoCounts(RewardVipActivity.this.context);
                int maxVideos = AdmobAwardUtil.getMaxVideos(RewardVipActivity.this.context);
                Log.d(TAG, "onClick: TAG_BUTTON_GET_VIP " + canGetVip + ", " + day + ", " + counts + ", " + maxVideos);
                // While the button is disabled, a toast appears only when no days are pending and
                // the video count equals the maximum. Every other disabled tap is silent.
                if (!canGetVip) {
                    if (day == 0) {
                        if (counts == maxVideos) {
                            ToastUtils.show(RewardVipActivity.this.context, ResourceUtil.getString2(context, "please_tomorrow"));
                        }
                    }
                    return;
                }

                String params = buildParams(RewardVipActivity.this.context, "3");
                String encrypt = ContentCipher.encrypt(params);
                // Captured before the request, so the reply can show how many days were added. For
                // example, 3 before and 10 after shows 7 in the get_vip_count toast.
                final int vipBefore = AdmobAwardUtil.getReceivedVipDays(RewardVipActivity.this.context);
                showLoading();
                OkNetUtil.getInstance().postRequestAsync(ApiUrls.activityUrl, encrypt, new OkNetUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        String decode = "";
                        Log.d(TAG, "onSuccess: " + response);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            decode = URLDecoder.decode(response, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onSuccess: decode = " + decode);
                        if (TextUtils.isEmpty(decode)) {
                            return;
                        }
                        SpUtil.put(context, "admob_award", "server_info", decode);
                        // Parsed here, not only in refreshViews, so getReceivedVipDays reads the
                        // new reply before the difference is computed.
                        AdmobAwardUtil.parseServerInfo(context);
                        int vipAfter = AdmobAwardUtil.getReceivedVipDays(context);
                        Log.d(TAG, "onSuccess: " + vipBefore + ", " + vipAfter);
                        int diffVip = vipAfter - vipBefore;
                        Log.d(TAG, "onSuccess: diffDays = " + diffVip);
                        if (diffVip > 0 && context != null && !isFinishing()) {
                            ToastUtils.show(context,
                                    String.format(ResourceUtil.getString2(context, "get_vip_count"), diffVip));
                        }
                        refreshViews();
                        // The action name is built from the package name so other components of
                        // the same app can refresh their membership state.
                        Intent intent = new Intent(getPackageName() + ".action.update.vip");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d(TAG, "onFailed: " + error);
                        if (context != null && !isFinishing()) {
                            dismissLoading();
                            ToastUtils.show(context, ResourceUtil.getString2(context, "network_error_later"));
                        }
                    }
                });
                // The statistics upload runs as soon as the request is queued, whatever the server
                // later replies.
                StatisticsBuilder.create().newBean()
                        .withDescription("点击看视频,领会员").withPriKey1(101000)
                        .withPriKey2(5).withIntKey0()
                        .upload(context);
                break;
            case TAG_RL_WATCH_VIDEO:
                startWatchVideo();
                StatisticsBuilder.create().newBean()
                        .withDescription("点击看视频广告").withPriKey1(101000)
                        .withPriKey2(4).withIntKey0()
                        .upload(context);
                break;
            default:
                break;
        }
    }

    /**
     * bindViews runs before syncServerInfo so the reply has views to fill. The ad platform type
     * defaults to 9 when none is stored. An unmatched type leaves rewardAd null, and
     * preloadRewardAd then does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        View view = ResourceUtil.inflateLayout(RewardVipActivity.this.context, "activity_admob_award");
        setContentView(view);
        bindViews();
        syncServerInfo();
        int con = SpUtil.get(RewardVipActivity.this.context, "admob_award", "reward_platform", 9);
        Log.d(TAG, "onCreate: con = " + con);
        AdsFactory factory = InitFactory.getFactoryByType(RewardVipActivity.this.context, con);
        if (factory != null) {
            rewardAd = (RewardAd) factory.getAD(7);
        }
        preloadRewardAd();
        Log.d(TAG, "onCreate: TimeZone = " + getTimeZoneName());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Clears every pending poll and timeout so no handler message touches the activity after
        // it is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        if (rewardAd != null) {
            rewardAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first resume too, so a missing ad object shows a toast and closes the page
        // before any watch tap can use it.
        if (rewardAd == null) {
            ToastUtils.show(RewardVipActivity.this.context, "Ad config error");
            finishIfAlive();
            return;
        }
        if (rewardAd != null) {
            rewardAd.resume();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        // Saves the next local midnight only when none is stored and a server reply arrived during
        // this visit. The activity then broadcasts a refresh action built from the package name.
        long last_claim_time = SpUtil.get(context, "free_vip_sp", "admob_award_last_time", 0L);
        if (last_claim_time == 0 && hasServerInfo) {
            MidnightTime midnightTime = new MidnightTime().computeNextMidnight();
            Date date = midnightTime.getDate();
            long time = midnightTime.getTime();
            Log.d(TAG, "onSuccess: " + date + ", time = " + time);
            if (time != 0) {
                SpUtil.put(context, "free_vip_sp", "admob_award_last_time", time);
            }
        }
        sendBroadcast(new Intent(getPackageName() + ".action.refresh.admob"));
    }

    /**
     * 计算次日零点的时间戳
     */
    private class MidnightTime {
        private Date date;

        public Date getDate() {
            return date;
        }

        public long getTime() {
            return time;
        }

        private long time;

        public MidnightTime computeNextMidnight() {
            long currentTimeStamp = System.currentTimeMillis();
            // Takes the current time modulo one day, shifted by the zone offset, to get today's
            // local midnight. Example: with a +8 h offset (28,800,000 ms) at local 15:00, the
            // remainder is 15 h, so subtracting it lands on local 00:00. getRawOffset excludes
            // daylight saving, so the boundary is standard-time midnight.
            long zeroStamp = currentTimeStamp - (currentTimeStamp + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
            long nextMidNightStamp = zeroStamp + 24 * 60 * 60 * 1000;
            date = new Date(nextMidNightStamp);
            // Equal to nextMidNightStamp. It is kept beside date so onStop can store a plain long.
            time = date.getTime();
            Log.d(TAG, "invoke: " + date + "\n " + time);
            return this;
        }

    }
}
