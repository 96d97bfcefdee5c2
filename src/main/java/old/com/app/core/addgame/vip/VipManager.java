package old.com.app.core.addgame.vip;

import android.content.Context;
import android.content.Intent;

import old.com.app.core.addgame.user.UserSession;
import old.com.excelliance.kxqp.model.UserInfo;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.SpUtil;

/**
 * The VIP state. VIP holds while one of these is in force: the subscription the login server
 * confirmed (UserSession), a Google subscription found by the purchase check, the reward VIP
 * earned with videos (admob_award, until its end time), or the free trial the trial server turned
 * on (and did not take back by reimbursing).
 */
public class VipManager {
    private static final String TRIAL_SP = "free_vip_sp";
    private static final VipManager instance = new VipManager();

    public static VipManager getInstance() {
        return instance;
    }

    public boolean isVipActive(Context context) {
        if (UserSession.isVipActive()) return true;
        UserInfo info = UserSession.getUserInfo();
        if (info != null && info.getGoogleVipType() > 0) return true;
        if (isAdMobVip(context)) return true;
        return getFlag(context) == 1 && !isReimbursed(context);
    }

    /** The subscription type the login server reported, 0 when there is none in force. */
    public int getVipType(Context context) {
        if (!UserSession.isVipActive()) return 0;
        return UserSession.getUserInfo().getVipType();
    }

    /** The reward VIP: admob_award is_vip == 1 and its end time (seconds) still ahead. */
    public static boolean isAdMobVip(Context context) {
        if (SpUtil.get(context, "admob_award", "is_vip", 0) != 1) return false;
        long end = SpUtil.get(context, "admob_award", "end_time", 0) * 1000L;
        return end > System.currentTimeMillis();
    }

    /** The free-trial flag from the trial server (1 = on). */
    public static int getFlag(Context context) {
        return SpUtil.get(context, TRIAL_SP, "trial_flag", 0);
    }

    public static void setFlag(Context context, int flag) {
        SpUtil.put(context, TRIAL_SP, "trial_flag", flag);
    }

    public static boolean isReimbursed(Context context) {
        return SpUtil.get(context, TRIAL_SP, "reimburse_flag", 0) == 1;
    }

    public static void setReimburseFlag(Context context, int flag) {
        SpUtil.put(context, TRIAL_SP, "reimburse_flag", flag);
    }

    /** Whether the VIP state differs from the one seen at the last call (which it then records). */
    public static boolean isVipChanged(Context context) {
        boolean now = getInstance().isVipActive(context);
        boolean last = SpUtil.get(context, TRIAL_SP, "last_vip_state", false);
        if (now != last) {
            SpUtil.put(context, TRIAL_SP, "last_vip_state", now);
            return true;
        }
        return false;
    }

    /** The number of apps in the private space (type 1). */
    public int getPrivateAppCount(Context context) {
        return InitialData.getInstance(context).getAppList(1).size();
    }

    /** Tells the screens that the VIP state may have changed: broadcast <pkg>.action.update.vip. */
    public void notifyVipUpdate(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.update.vip"));
    }
}
