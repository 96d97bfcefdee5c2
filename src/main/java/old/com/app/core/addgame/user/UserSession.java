/*
 * Keeps one UserInfo object for the whole process and mirrors each change into preferences. A
 * static initializer builds it from stored values the first time the class is used, then runs the
 * sign-once VIP check. Each setter here updates the in-memory object and writes the same value
 * under a fixed key, so memory and storage stay in step. setPurchaseToken is the exception: it
 * changes memory only. Posted purchase tokens are kept in a set so the same token can be
 * recognised later.
 */
package old.com.app.core.addgame.user;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import old.com.excelliance.kxqp.model.LoginResponse;
import old.com.excelliance.kxqp.model.UserInfo;
import old.com.pi1d.l6v.addgame.GlobalConfig;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.addgame.SpUtil;
import old.com.app.core.addgame.vip.VipManager;

/**
 * Keeps the user's account info in memory and persists it in the "user_info" preferences.
 */
public class UserSession {

    /**
     * The reference never changes; only its fields do, so an object returned earlier by
     * getUserInfo reflects every later update.
     */
    private static final UserInfo userInfo;

    static {
        // Runs when the class loads, so GlobalConfig must already hold a context before this class
        // is first touched.
        Context context = GlobalConfig.getContext();
        userInfo = loadUserInfo(context);
        checkSignOnceVip(context);
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Resets only the login fields and removes their keys, so the next load gives "", 0L and false
     * for them. VIP type, status, posted tokens and the sign-once flag are kept.
     */
    public static void clearUserInfo(Context context) {
        userInfo.setGmail(null);
        userInfo.setDisplayName(null);
        userInfo.setExpireTime(0L);
        userInfo.setZmLoginStatus(false);
        SpUtil.remove(context, "user_info", "gmail");
        SpUtil.remove(context, "user_info", "display_name");
        SpUtil.remove(context, "user_info", "expire_time");
        SpUtil.remove(context, "user_info", "zm_login_status");
    }

    public static void setGoogleVipType(Context context, int googleVipType) {
        userInfo.setGoogleVipType(googleVipType);
        SpUtil.put(context, "user_info", "google_vip_type", googleVipType);
    }

    /**
     * A null token is ignored. A token already in the set causes no write, so storage is touched
     * only when the set actually grows.
     */
    public static void addPostedPurchaseToken(Context context, String purchaseToken) {
        if (purchaseToken == null) return;
        Set<String> postedTokenSet = userInfo.getPostedPurchaseTokenSet();
        if (!postedTokenSet.contains(purchaseToken)) {
            postedTokenSet.add(purchaseToken);
            SpUtil.put(context, "user_info", "posted_order_id", postedTokenSet);
        }
    }

    public static void saveGoogleLoginInfo(Context context, String gmail, String displayName) {
        Logger2.logInfo("SpUserInfo", "setGoogleLoginInfo: ");
        userInfo.setGmail(gmail);
        userInfo.setDisplayName(displayName);
        SpUtil.put(context, "user_info", "gmail", gmail);
        SpUtil.put(context, "user_info", "display_name", displayName);
    }

    /**
     * The new values are stored before checkSignOnceVip runs. zm_login_status is only ever set to
     * true here; clearUserInfo is the one place that resets it.
     */
    public static void saveLoginResponse(Context context, LoginResponse loginResponse) {
        userInfo.setExpireTime(loginResponse.exTime);
        userInfo.setVipType(loginResponse.vipType);
        userInfo.setStatus(loginResponse.status);
        SpUtil.put(context, "user_info", "expire_time", loginResponse.exTime);
        SpUtil.put(context, "user_info", "vip_type", loginResponse.vipType);
        SpUtil.put(context, "user_info", "vip_status", loginResponse.status);
        checkSignOnceVip(context);
        if (userInfo.getGoogleLoginStatus()) {
            userInfo.setZmLoginStatus(true);
            SpUtil.put(context, "user_info", "zm_login_status", true);
        }
    }

    public static void setPurchaseToken(String purchaseToken) {
        userInfo.setPurchaseToken(purchaseToken);
    }

    /**
     * Writes only on the first change from false to true; nothing in this class sets the flag back
     * to false.
     */
    public static void markSignOnceVip(Context context) {
        if (!userInfo.isSignOnceVip()) {
            userInfo.setSignOnceVip(true);
            SpUtil.put(context, "user_info", "sign_once_vip", true);
        }
    }

    /**
     * Counts as active only when status is exactly 1. A user with no stored status loads with -1
     * and is therefore inactive.
     */
    public static boolean isVipActive() {
        return userInfo.getStatus() == 1;
    }

    /**
     * A null token returns false, so it is never treated as pending.
     */
    public static boolean isTokenNotPosted(String purchaseToken) {
        if (purchaseToken == null) return false;
        Set<String> tokenSet = userInfo.getPostedPurchaseTokenSet();
        return !tokenSet.contains(purchaseToken);
    }

    /**
     * Once the flag is set, VipManager is no longer consulted.
     */
    public static void checkSignOnceVip(Context context) {
        if (!userInfo.isSignOnceVip()) {
            if (VipManager.getInstance().isVipActive(context)) {
                markSignOnceVip(context);
            }
        }
    }

    /**
     * Missing keys fall back to defaults: "" for the strings, 0L for expiry, 0 for VIP type, -1
     * for status, an empty set of tokens and false for both flags.
     */
    private static UserInfo loadUserInfo(Context context) {
        UserInfo info = new UserInfo();
        info.setGmail(SpUtil.get(context, "user_info", "gmail", ""));
        info.setDisplayName(SpUtil.get(context, "user_info", "display_name", ""));
        info.setExpireTime(SpUtil.get(context, "user_info", "expire_time", 0L));
        info.setVipType(SpUtil.get(context, "user_info", "vip_type", 0));
        info.setStatus(SpUtil.get(context, "user_info", "vip_status", -1));
        info.setPostedPurchaseTokenSet(SpUtil.get(context, "user_info", "posted_order_id", new HashSet<>()));
        info.setSignOnceVip(SpUtil.get(context, "user_info", "sign_once_vip", false));
        info.setZmLoginStatus(SpUtil.get(context, "user_info", "zm_login_status", false));
        return info;
    }
}
