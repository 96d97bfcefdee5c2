/*
 * Queries a remote trial service for free-trial or refund status and can store the returned flag
 * through VipManager. requestTrialStatus builds a GET URL from app, channel and device values,
 * calls AppListManager.httpRequest synchronously, parses the "free" object and returns [status,
 * time, flag]. fetchTrialStatusAsync and checkReimburseFree run it on ThreadPoolRecycler's IO
 * pool, which keeps the blocking request off the caller's thread. showFreeTrialToast maps a status
 * from 0 to 3 to a string resource.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import old.com.app.core.addgame.vip.VipManager;
import old.com.crashlog.AppListManager;
import old.com.device.identity.util.ApkInfo;
import old.com.device.identity.util.PhoneInfo;
import old.com.pi1d.l6v.addgame.ThreadPoolRecycler;
import old.com.pi1d.l6v.addgame.ToastUtils;

import org.json.JSONObject;

/**
 * 功能：免费试用封装请求
 */
public class FreeTrialManager {
    private static FreeTrialManager instance;

    private FreeTrialManager() {

    }

    /**
     * Appends k followed by the value only when the value's text is non-empty and isn't "null" in
     * any letter case. A null Object becomes "null" through String.valueOf and is skipped, so
     * missing parameters are left out instead of being sent empty. Ints such as chId reach this
     * Object overload by boxing.
     */
    private StringBuilder appendParam(StringBuilder sb, String k, Object v) {
        if (sb != null && !TextUtils.isEmpty(k) && !TextUtils.isEmpty(String.valueOf((v)))
                && !String.valueOf(v).equalsIgnoreCase("null")) {
            String value = String.valueOf(v);
            sb.append(k + value);
        }

        return sb;
    }

    /**
     * String overload with the same rule; it is chosen when the argument's static type is String.
     */
    private StringBuilder appendParam(StringBuilder sb, String k, String value) {
        if (sb != null && !TextUtils.isEmpty(k) && !TextUtils.isEmpty(value)
                && !value.equalsIgnoreCase("null")) {
            sb.append(k + value);
        }

        return sb;
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static FreeTrialManager getInstance() {
        if (instance == null) {
            synchronized (FreeTrialManager.class) {
                if (instance == null) {
                    instance = new FreeTrialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Trial query (action 0), treated as an automatic check; save decides whether the flag is
     * stored.
     */
    public List<Integer> fetchTrialStatus(Context context, boolean save) throws Exception {
        return requestTrialStatus(context, save, 0, true);
    }

    /**
     * 发送http请求，获取试用、退款状态。
     * <p>
     * action : 传0表示试用查询 ，传1表示退款查询
     * fromAutoCheck  是否自动检查退款
     */
    public List<Integer> requestTrialStatus(Context context, boolean save, int action, boolean fromAutoCheck) throws Exception {
        // The list stays empty when the response is empty or lacks a non-empty "free" field, so
        // callers that index into it must handle size 0. A response that isn't JSON makes the
        // JSONObject constructor throw out of this method.
        List<Integer> statusList = new ArrayList();
        AppListManager appListManager = AppListManager.getInstance();
        appListManager.initContext(context);
        StringBuilder url;
        if (action == 1) { //退款
            url = new StringBuilder("https://api.trial-service.example/trial/chk");
        } else {
            url = new StringBuilder("https://api.trial-service.example/apliaytrial.php");
        }
        // The first parameter carries "?" and every later one carries "&", so this call must stay
        // first.
        appendParam(url, "?sdkver=", PhoneInfo.getSdkVersion());
        appendParam(url, "&pkg=", context.getPackageName());
        appendParam(url, "&vc=", ApkInfo.getApkVersionCode(context));
        appendParam(url, "&vn=", ApkInfo.getApkVersionName(context));
        appendParam(url, "&compver=", ApkInfo.getCompileVersion(context));
        appendParam(url, "&mainver=", ApkInfo.getMainVersion(context));
        int chId = ApkInfo.getMainChannel(context);
        appendParam(url, "&chid=", chId);
        int subChId = ApkInfo.getSubChannel(context);
        appendParam(url, "&subchid=", subChId);

        appendParam(url, "&uid=", appListManager.getUserIdOrFetch());
        appendParam(url, "&aid=", PhoneInfo.getDeviceIdentifier(context));
        appendParam(url, "&im=", PhoneInfo.getImeiAuto(context));

        appendParam(url, "&issl=", "1");
        appendParam(url, "&action=", action);

        Log.d("ShareUtil", "url：" + url.toString());
        // Blocking request with two 15 000 ms timeouts; both shown callers run it on a worker
        // thread.
        final String result = AppListManager.httpRequest(url.toString(), false, 1000 * 15, 1000 * 15);
        Log.d("ShareUtil", "result:_" + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.length() > 0) {
                String freeTrial = jsonObject.optString("free");
                if (!TextUtils.isEmpty(freeTrial)) {
                    JSONObject freeTrialJson = new JSONObject(freeTrial);
                    // optInt yields 0 for a missing field, so an absent status, time or flag is
                    // reported as 0.
                    int status = freeTrialJson.optInt("status");
                    int time = freeTrialJson.optInt("time");
                    int flag = freeTrialJson.optInt("flag");
                    if (save) {
                        // VIP state is sampled before writing so that a change can be detected
                        // afterwards.
                        boolean pre = VipManager.getInstance().isVipActive(context);
                        boolean preTrial = (VipManager.getFlag(context) == 1); //试用是否开启
                        boolean isReimbursed = VipManager.isReimbursed(context);
                        // Manual requests always store the flag. Automatic ones store a trial flag
                        // only while trial is already on, and a refund flag only while already
                        // reimbursed.
                        if (!fromAutoCheck || (action == 0 && preTrial) || (action == 1 && isReimbursed)) {
                            if (action == 0) {
                                VipManager.setFlag(context, flag);
                            } else if (action == 1) {
                                VipManager.setReimburseFlag(context, flag);
                            }
                            boolean now = VipManager.getInstance().isVipActive(context);
                            // The update-vip broadcast, named after the package, goes out only
                            // when the write flipped the VIP state.
                            if (pre != now) {
                                Intent intent1 = new Intent(context.getPackageName() + ".action.update.vip");
                                context.sendBroadcast(intent1);
                            }
                        }
                    }

                    // Order matters: index 2 is the flag that fetchTrialStatusAsync reads.
                    statusList.add(status);
                    statusList.add(time);
                    statusList.add(flag);
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return statusList;
    }

    public void checkReimburseFree(final Context context) {
        Log.d("ShareUtil", "checkReimburseFree: ");
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isReimbursed = VipManager.isReimbursed(context);
                    // The current reimbursed state is passed as fromAutoCheck. When it is false
                    // the manual branch stores the flag, and when it is true the refund branch
                    // does, so the refund flag is written either way unless the state changes
                    // between the two reads.
                    getInstance().requestTrialStatus(context, true, 1, isReimbursed);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showFreeTrialToast(Context context, int status) {
        // Statuses outside 0..3 have no message. For example, status 2 looks up the string
        // "free_trial_toast_2", and if that name is missing, getIdentifier returns 0 and the toast
        // is skipped.
        if (status < 0 || status > 3) {
            return;
        }
        try {
            String trialResName = "free_trial_toast_" + status;
            int resid = context.getResources()
                    .getIdentifier(trialResName, "string",
                            context.getPackageName());
            if (resid > 0) {
                String trialToast = context.getString(resid);
                ToastUtils.show(context, trialToast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are empty so that callers override only what they need.
     */
    public static class TrialCallback {

        public void onFailure() {
        }

        public void onSuccess(int success) {
        }
    }

    /**
     * initContext runs on the caller's thread before the background task uses AppListManager.
     */
    public void fetchTrialStatusAsync(final Context context, final TrialCallback callback) {
        AppListManager.getInstance().initContext(context);
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, including an empty result list where get(2) throws, reports
                    // onFailure. Both callbacks run on the IO thread.
                    int flag = getInstance().fetchTrialStatus(context, false).get(2);
                    if (callback != null) {
                        callback.onSuccess(flag);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
