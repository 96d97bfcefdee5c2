/*
 * Caches server-side reward-video and VIP state in one preference group and reads it back.
 * refreshServerInfo posts an encrypted request at most once an hour for VIP users. It stores the
 * URL-decoded reply as raw JSON under server_info, then calls parseServerInfo, which spreads that
 * JSON into separate typed keys. The getters only read those keys and return 0 or an empty string
 * until a parse has stored a value, so they reflect the last successful parse rather than asking
 * the server.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import old.com.app.core.addgame.vip.VipManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobAwardUtil {

    /**
     * Reads the cached JSON rather than taking it as an argument, so it must run after server_info
     * has been written. Returns false when nothing is cached or when the JSON or a number fails to
     * parse. Values written before a bad number stay written: a non-numeric pendingDays, for
     * example, leaves show_icon, video_counts, max_videos, rules and videos_for_vip already
     * updated.
     */
    public static boolean parseServerInfo(final Context context) {
        String serverInfo = SpUtil.get(context, "admob_award", "server_info", "");
        if (TextUtils.isEmpty(serverInfo)) {
            return false;
        }
        Log.d("AdMobAwardUtil", "parsAdmobJson: serverInfo = " + serverInfo);
        try {
            JSONObject jsonObject = new JSONObject(serverInfo);

            // optString yields an empty string for a missing key, and the checks below treat that
            // as leaving the stored value unchanged; the JSON keys differ from the preference keys
            // they feed.
            String showIcon = jsonObject.optString("showIcon");
            String watchedVideoCounts = jsonObject.optString("watchedVideoCounts");
            String maxVideos = jsonObject.optString("MaxVideos");
            String rules = jsonObject.optString("rules");
            String vidoesForVIP  = jsonObject.optString("vidoesForVIP");
            String pendingDays = jsonObject.optString("pendingDays");
            String hasReceviedVIPDays  = jsonObject.optString("hasReceviedVIPDays");
            String usedCounts = jsonObject.optString("usedCounts");
            String vipEndTime = jsonObject.optString("vipEndTime");
            String vip = jsonObject.optString("vip");
            String icon = jsonObject.optString("icon");

            if (!TextUtils.isEmpty(showIcon)) {
                SpUtil.put(context, "admob_award", "show_icon", Integer.parseInt(showIcon));
            }

            if (!TextUtils.isEmpty(watchedVideoCounts)) {
                SpUtil.put(context, "admob_award", "video_counts", Integer.parseInt(watchedVideoCounts));
            }

            if (!TextUtils.isEmpty(maxVideos)) {
                SpUtil.put(context, "admob_award", "max_videos", Integer.parseInt(maxVideos));
            }

            // Unlike the numeric fields, rules is written even when absent, so a reply without it
            // clears the stored rules to an empty string.
            SpUtil.put(context, "admob_award", "rules", rules);

            if (!TextUtils.isEmpty(vidoesForVIP)) {
                SpUtil.put(context, "admob_award", "videos_for_vip", Integer.parseInt(vidoesForVIP));
            }

            if (!TextUtils.isEmpty(pendingDays)) {
                SpUtil.put(context, "admob_award", "pending_days", Integer.parseInt(pendingDays));
            }

            if (!TextUtils.isEmpty(hasReceviedVIPDays)) {
                SpUtil.put(context, "admob_award", "receved_vip_days", Integer.parseInt(hasReceviedVIPDays));
            }

            if (!TextUtils.isEmpty(usedCounts)) {
                SpUtil.put(context, "admob_award", "used_counts", Integer.parseInt(usedCounts));
            }

            // The end time is parsed as a 32-bit int, so a value beyond Integer.MAX_VALUE, such as
            // a millisecond timestamp, throws NumberFormatException and aborts the parse.
            if (!TextUtils.isEmpty(vipEndTime)) {
                SpUtil.put(context, "admob_award", "end_time", Integer.parseInt(vipEndTime));
            }

            if (!TextUtils.isEmpty(vip)) {
                SpUtil.put(context, "admob_award", "is_vip", Integer.parseInt(vip));
            }

            if (!TextUtils.isEmpty(icon)) {
                SpUtil.put(context, "admob_award", "admob_award_icon", icon);
            }

            return true;

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getVideoCounts(Context context) {
        return SpUtil.get(context, "admob_award", "video_counts", 0);
    }

    public static int getMaxVideos(Context context) {
        return SpUtil.get(context, "admob_award", "max_videos", 0);
    }

    public static String getRules(Context context) {
        return SpUtil.get(context, "admob_award", "rules", "");
    }

    public static int getReceivedVipDays(Context context) {
        return SpUtil.get(context, "admob_award", "receved_vip_days", 0);
    }

    public static int getPendingDays(Context context) {
        return SpUtil.get(context, "admob_award", "pending_days", 0);
    }

    /**
     * Skips non-VIP users entirely and throttles to one request per hour. The timestamp is only
     * written after a decodable reply, so a failed request is retried on the next call.
     */
    public static void refreshServerInfo(final Context context) {
        if (!VipManager.isAdMobVip(context)) {
            return;
        }
        // Query the server at most once per hour
        long reward_vip_last_check_time = SpUtil.get(context, "admob_award", "reward_vip_last_check_time", 0L);
        // The absolute difference also throttles when the stored time lies up to an hour in the
        // future, for example after the clock was set back. A gap of exactly one hour still counts
        // as recent.
        if (Math.abs(System.currentTimeMillis() - reward_vip_last_check_time) <= TimeUnit.HOURS.toMillis(1)) {
            return;
        }

        String playload = ContentCipher.encrypt(RewardVipActivity.buildParams(context, "1"));
        OkNetUtil.getInstance().postRequestAsync(ApiUrls.activityUrl, playload, new OkNetUtil.ResponseCallback() {
            @Override public void onSuccess(String response) {
                try {
                    // The reply is URL-encoded text, and it is decoded before caching because
                    // parseServerInfo expects plain JSON.
                    String serverInfo = URLDecoder.decode(response, "utf-8");
                    SpUtil.put(context, "admob_award", "server_info", serverInfo);
                    parseServerInfo(context);
                    // Recorded even when parseServerInfo returned false, so a malformed reply
                    // still suppresses requests for the next hour.
                    SpUtil.put(context, "admob_award", "reward_vip_last_check_time", System.currentTimeMillis());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailure(String error) {
            }
        });

    }
}
