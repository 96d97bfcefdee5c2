/*
 * verify rejects a bad purchase at once, then runs the rest through ThreadPoolRecycler.executeIo.
 * There it builds a JSON body from RequestParams.countryParamsJson plus the purchase's a(), b()
 * and e() values. It encrypts the body with ContentCipher and posts it to ApiUrls.checkOrderUrl
 * through OkNetUtil. Every path in the shown code ends in exactly one callback call. The only
 * state is the lazily created singleton.
 */
package old.com.excelliance.kxqp.pay.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import old.com.android.billingclient.api.Purchase;
import old.com.app.billing.ChainedBillingCallback;
import old.com.app.core.addgame.user.UserSession;
import old.com.excelliance.kxqp.model.ResponseData;
import old.com.pi1d.l6v.addgame.ApiUrls;
import old.com.pi1d.l6v.addgame.ContentCipher;
import old.com.pi1d.l6v.addgame.OkNetUtil;
import old.com.pi1d.l6v.addgame.RequestParams;
import old.com.pi1d.l6v.addgame.ThreadPoolRecycler;

/**
 * Verifies a Play purchase with the order-check server, which also acknowledges it. Reply code 1:
 * verified and acknowledged now (onAcknowledged); 2: the server already holds this order
 * (onRestore). Anything else, a failed request, or a purchase not in the purchased state:
 * onDisconnected, the chain's "failed" (onError is its "done", which the login dialog shows as success).
 * The token counts as posted only after the server accepted it.
 */
public class PurchaseHandler {
    private static final String TAG = "PurchaseHandler";
    private static PurchaseHandler instance;

    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized PurchaseHandler getInstance() {
        if (instance == null) {
            instance = new PurchaseHandler();
        }
        return instance;
    }

    public void verify(final Context context, final Purchase purchase, final ChainedBillingCallback callback) {
        // This check runs before any thread or network work, so a null purchase, or one whose c()
        // is not 1, fails at once on the caller's thread.
        if (purchase == null || purchase.c() != 1) {
            callback.onDisconnected();
            return;
        }
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                String content;
                // Building and encrypting inside the try means a JSONException or a cipher failure
                // ends in onDisconnected and no request is sent.
                try {
                    JSONObject object = RequestParams.countryParamsJson(context);
                    object.put("sku", purchase.a());
                    object.put("purchaseToken", purchase.b());
                    object.put("orderInfo", purchase.e());
                    content = ContentCipher.encrypt(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onDisconnected();
                    return;
                }
                OkNetUtil.getInstance().postRequestDirect(ApiUrls.checkOrderUrl, content, new OkNetUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // code stays 0 when parsing throws or yields null, so an unreadable reply
                        // goes to onDisconnected. For example, {"code":2} records the token and
                        // calls onRestore, while {"code":3} records nothing.
                        int code = 0;
                        try {
                            ResponseData<?> reply = new Gson().fromJson(response, ResponseData.class);
                            code = reply == null ? 0 : reply.code;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "verify: code = " + code);
                        // The token is stored before either callback runs, so the code those
                        // callbacks start already finds it posted.
                        if (code == 1 || code == 2) {
                            UserSession.addPostedPurchaseToken(context, purchase.b());
                        }
                        if (code == 1) {
                            callback.onAcknowledged();
                        } else if (code == 2) {
                            callback.onRestore();
                        } else {
                            callback.onDisconnected();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d(TAG, "verify: failed " + error);
                        callback.onDisconnected();
                    }
                });
            }
        });
    }
}
