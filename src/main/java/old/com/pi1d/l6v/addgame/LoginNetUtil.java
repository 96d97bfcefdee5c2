/*
 * Sends a login request for a mail address and purchase token, then turns the server's reply into
 * calls on a ChainedBillingCallback. login and loginRequest build a JSON body from the country
 * parameters, encrypt it with ContentCipher and post it through OkNetUtil from a task on the IO
 * pool, so neither call blocks the caller. A reply with code 1 is parsed with Gson, saved through
 * UserSession and stamped in shared preferences before the callback is told the chain has
 * finished. A failed or unparsable reply ends in onDisconnected.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Type;

import old.com.app.core.addgame.user.UserSession;
import old.com.app.core.addgame.vip.VipManager;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.app.billing.ChainedBillingCallback;
import old.com.excelliance.kxqp.model.LoginResponse;
import old.com.excelliance.kxqp.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * A process-wide singleton that holds no per-request state; everything a request needs is captured
 * by the runnable built on each call.
 */
public class LoginNetUtil {
    private static final String TAG = "ZMLoginNetUtil";

    private static LoginNetUtil instance;

    /**
     * Creates the singleton lazily under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static LoginNetUtil getInstance() {
        synchronized (LoginNetUtil.class) {
            if (instance == null) {
                instance = new LoginNetUtil();
            }
            return instance;
        }
    }

    private LoginNetUtil() {

    }

    /**
     * Shortcut for loginRequest with checkVip false, so this path never triggers onQuerySkus.
     */
    public void login(Context context, String gmail, String purchaseToken, ChainedBillingCallback callback) {
        loginRequest(context, gmail, purchaseToken, false, callback);
    }

    /**
     * On a code-1 reply the callbacks fire in a fixed order: onQueryPurchases for the
     * device-switch case, then onQuerySkus for the VIP check, then onError as the final signal.
     * When callback is null, only the stored side effects happen.
     */
    public void loginRequest(final Context context, final String gmail, final String purchaseToken,
                             final boolean checkVip, final ChainedBillingCallback callback) {
        Log.d(TAG, "loginRequest: ");

        Runnable loginRequestTask = new Runnable() {
            @Override
            public void run() {
                // Type 2 is sent when UserSession already reports a login and 1 otherwise; it is
                // final so the response handler can test it later.
                final int loginType;
                if (UserSession.getUserInfo().getZmLoginStatus()) {
                    loginType = 2;
                } else {
                    loginType = 1;
                }

                JSONObject object = RequestParams.countryParamsJson(context);
                String content;
                // If building or encrypting the body throws, the task returns without sending a
                // request and without any callback, so the caller hears nothing.
                try {
                    object.put("gmail", gmail);
                    object.put("purchaseToken", purchaseToken);
                    object.put("type", loginType);
                    content = object.toString();
                    Logger2.logInfo(TAG, "loginRequest: type = " + loginType);
                    // The post body is the encrypted string, not the plain JSON.
                    content = ContentCipher.encrypt(content);
                    Logger2.logInfo(TAG, "loginRequest encrypt: content = " + content);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                OkNetUtil.getInstance().postRequestDirect(ApiUrls.loginUrl, content,
                        new OkNetUtil.ResponseCallback() {

                            @Override
                            public void onSuccess(String response) {
                                Logger2.logInfo(TAG, "onSuccess: response = " + response);

                                ResponseData<LoginResponse> respJsonBean = null;
                                try {
                                    Gson gson = new Gson();
                                    final Type dataListType = new TypeToken<ResponseData<LoginResponse>>() {
                                    }.getType();
                                    // A parse failure leaves respJsonBean null, which the check
                                    // below treats the same as a code other than 1.
                                    respJsonBean = gson.fromJson(response, dataListType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Logger2.logInfo(TAG, "parseConfig: response = " + respJsonBean);

                                if (respJsonBean != null && respJsonBean.code == 1) {
                                    if (respJsonBean.data != null) {
                                        // Only a repeat login (type 2) whose reply sets
                                        // deviceSwitch to 1 clears the local login cache and asks
                                        // the chain to re-query purchases.
                                        if (loginType == 2 && respJsonBean.data.deviceSwitch == 1) {
                                            LoginUtil.getInstance(context).clearLoginCache();
                                            if (callback != null) {
                                                callback.onQueryPurchases();
                                            }
                                        }
                                        // Saving comes after the cache clear above, so that clear
                                        // cannot remove the data from this reply.
                                        UserSession.saveLoginResponse(context, respJsonBean.data);
                                        // When checkVip is set and no VIP is active after the
                                        // save, the chain is asked to query SKUs.
                                        if (checkVip && !VipManager.getInstance().isVipActive(context)) {
                                            if (callback != null) {
                                                callback.onQuerySkus();
                                            }
                                        }
                                    }
                                    // The timestamp is written for every code-1 reply, even one
                                    // whose data is null.
                                    SpUtil.put(context, "pay_config", "last_request_login_time", System.currentTimeMillis());
                                    // onError is this chain's "done": LoginDialogHelper reports it as a successful login.
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                } else if (callback != null) {
                                    // A null parse result or any code other than 1 is reported as
                                    // onDisconnected, the same as a network failure.
                                    callback.onDisconnected();
                                }
                            }

                            @Override
                            public void onFailure(String info) {
                                Log.d(TAG, "onFailed: info = " + info);
                                if (callback != null) {
                                    callback.onDisconnected();
                                }
                            }
                        });
            }
        };
        ThreadPoolRecycler.executeIo(loginRequestTask);
    }
}
