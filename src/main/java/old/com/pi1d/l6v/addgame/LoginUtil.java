/*
 * Coordinates account sign-in, purchase lookup and the server login request for the subscription
 * flow, as a singleton built on the application context. queryPurchases asks the purchase
 * repository for current purchases. It records the auto-renewing purchase in UserSession, or
 * clears the token, and then reports onPurchased or onConsumed. handlePurchase verifies a token
 * that has not been posted before it logs in. checkExpire compares VIP state before and after
 * these steps to decide whether to send the user to the pay dialog. Many overrides wrap the
 * caller's ChainedBillingCallback and then call super.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.BillingResult;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.app.core.addgame.user.UserSession;
import old.com.app.core.addgame.vip.VipManager;
import old.com.app.billing.ChainedBillingCallback;
import old.com.excelliance.kxqp.model.UserInfo;
import old.com.excelliance.app.pay.PurchaseCallback;
import old.com.excelliance.app.pay.PurchaseRepository;
import old.com.excelliance.app.pay.SubscriptionManager;
import old.com.excelliance.kxqp.pay.util.PurchaseHandler;

public class LoginUtil {
    private static LoginUtil instance;
    private final Context appContext;
    private final GoogleLoginUtil loginStore;
    private final LoginNetUtil purchaseHelper;
    /**
     * Captured once at construction; later reads of the account, the token and the login status
     * all go through this object.
     */
    private final UserInfo userInfo = UserSession.getUserInfo();

    private LoginUtil(Context context) {
        // Only the application context is stored, so the singleton does not hold on to the
        // Activity it was created from.
        appContext = context.getApplicationContext();
        loginStore = GoogleLoginUtil.getInstance(appContext);
        purchaseHelper = LoginNetUtil.getInstance();
    }

    public static LoginUtil getInstance(Context context) {
        synchronized (LoginUtil.class) {
            // Only the first caller's context is used; later calls ignore their argument.
            if (instance == null) instance = new LoginUtil(context);
            return instance;
        }
    }

    private void loginWithExpireCheck(Activity activity, boolean vipActive) {
        Log.d("ZmLoginUtil", "loginRequestWithCheckExpire: ");
        // Sends the saved account and purchase token together with the VIP state taken before the
        // refresh. onQuerySkus leads to the pay-dialog redirect, and onQueryPurchases shows the
        // device-switch toast if the activity is still alive.
        purchaseHelper.loginRequest(appContext, userInfo.getGmail(),
                userInfo.getPurchaseToken(), vipActive, new ChainedBillingCallback() {
                    @Override
                    public void onQuerySkus() {
                        logoutAndRedirect(activity);
                    }

                    @Override
                    public void onQueryPurchases() {
                        if (activity != null && !activity.isFinishing()) {
                            ToastUtils.showToast(activity, "google_account_switch_devices");
                        }
                    }
                });
    }

    private void logoutAndRedirect(Activity activity) {
        // A null or finishing activity makes this do nothing, so checkExpireWithoutActivity never
        // redirects.
        if (activity != null && !activity.isFinishing()) {
            // On the main thread, the VIP refresh, the group setting and the pay dialog run in
            // that order.
            ThreadPoolRecycler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    VipManager.getInstance().notifyVipUpdate(activity);
                    StatParams.setGroup(9);
                    PayDialog.showPayDialogOptions(activity, false, true);
                }
            });
        }
    }

    private void queryPurchase(ChainedBillingCallback callback) {
        purchaseHelper.login(appContext, userInfo.getGmail(), userInfo.getPurchaseToken(),
                callback);
    }

    public void clearLoginCache() {
        loginStore.signOut();
        UserSession.clearUserInfo(appContext);
    }

    public void checkExpire(Activity activity) {
        Log.d("ZmLoginUtil", "checkExpire: ");
        // This is a snapshot taken before the query, so a change from active to inactive during
        // this check can be detected below.
        final boolean vipActive = VipManager.getInstance().isVipActive(appContext);
        queryPurchases(new ChainedBillingCallback() {
            @Override
            public void onConsumed() {
                // The absolute difference is used, so a stored time up to 30 minutes in the future
                // also counts as recent. With no stored time (0) the gap is huge. Example: a login
                // 10 minutes ago leads only to the local VIP comparison, while one 45 minutes ago
                // leads to loginWithExpireCheck.
                boolean loginIn30min = Math.abs(System.currentTimeMillis()
                        - SpUtil.get(appContext, "pay_config", "last_request_login_time", 0L))
                        < TimeUnit.MINUTES.toMillis(30);
                if (loginIn30min) {
                    boolean vipActive1 = VipManager.getInstance().isVipActive(appContext);
                    // Redirects only when the user was VIP at the start and is no longer VIP now.
                    if (vipActive && !vipActive1) {
                        logoutAndRedirect(activity);
                    }
                } else {
                    loginWithExpireCheck(activity, vipActive);
                }
            }

            @Override
            public void onPurchased(Purchase purchase) {
                boolean loginIn30min = Math.abs(System.currentTimeMillis()
                        - SpUtil.get(appContext, "pay_config", "last_request_login_time", 0L))
                        < TimeUnit.MINUTES.toMillis(30);
                if (loginIn30min) {
                    boolean vipActive1 = VipManager.getInstance().isVipActive(appContext);
                    if (vipActive && !vipActive1) {
                        logoutAndRedirect(activity);
                    }
                } else if (UserSession.isTokenNotPosted(purchase.b())) {
                    PurchaseHandler.getInstance().verify(appContext, purchase,
                            new ChainedBillingCallback() {
                                @Override
                                public void onAcknowledged() {
                                    loginWithExpireCheck(activity, vipActive);
                                }

                                @Override
                                public void onRestore() {
                                    loginWithExpireCheck(activity, vipActive);
                                }
                            });
                } else {
                    loginWithExpireCheck(activity, vipActive);
                }
            }
        });
    }

    public void loginWithPurchase(Activity activity, Purchase purchase,
                                  ChainedBillingCallback callback) {
        Log.d("ZmLoginUtil", "loginGoogleAccountAndTryRequestLogin: ");
        // Without a purchase, the full sign-in and purchase-query flow runs instead.
        if (purchase == null) {
            loginGoogleAndRequest(activity, callback);
        } else if (!userInfo.getGoogleLoginStatus()) {
            loginStore.signIn(activity, new ChainedBillingCallback(callback) {
                @Override
                public void onConnected() {
                    // Purchase handling starts before the connection event is passed on through
                    // super.
                    handlePurchase(purchase, callback);
                    super.onConnected();
                }
            });
        }
    }

    public void loginGoogleAndRequest(Activity activity, ChainedBillingCallback callback) {
        Log.d("ZmLoginUtil", "loginGoogleAccountAndTryRequestLogin: ");
        // Sign-in happens only when the user is not signed in; an already signed-in user gets no
        // purchase query from this method.
        if (!userInfo.getGoogleLoginStatus()) {
            loginStore.signIn(activity, new ChainedBillingCallback(callback) {
                @Override
                public void onConnected() {
                    Log.d("ZmLoginUtil", "loginGoogleAccountAndTryRequestLogin onResult: ");
                    super.onConnected();
                    queryPurchases(new ChainedBillingCallback(callback) {
                        @Override
                        public void onConsumed() {
                            // With no active purchase found, this logs in with whatever token
                            // UserSession now holds, which queryPurchases has just cleared.
                            queryPurchase(callback);
                            super.onConsumed();
                        }

                        @Override
                        public void onPurchased(Purchase purchase) {
                            Logger2.logDebug("ZmLoginUtil", "onSuccessResult onResult: ");
                            handlePurchase(purchase, callback);
                            super.onPurchased(purchase);
                        }
                    });
                }
            });
        }
    }

    public void handlePurchase(Purchase purchase, ChainedBillingCallback callback) {
        // Only tokens that UserSession reports as not posted are stored and verified. A null
        // purchase or an already posted token goes straight to the login request.
        if (purchase != null && UserSession.isTokenNotPosted(purchase.b())) {
            UserSession.setPurchaseToken(purchase.b());
            PurchaseHandler.getInstance().verify(appContext, purchase,
                    new ChainedBillingCallback(callback) {
                        @Override
                        public void onAcknowledged() {
                            queryPurchase(callback);
                            super.onAcknowledged();
                        }

                        @Override
                        public void onRestore() {
                            queryPurchase(callback);
                            super.onRestore();
                        }
                    });
        } else {
            queryPurchase(callback);
        }
    }

    public void queryPurchases(ChainedBillingCallback callback) {
        Log.d("ZmLoginUtil", "purchasesPost: ");
        PurchaseRepository.getInstance().query(new PurchaseCallback<Purchase.a>() {
            @Override
            public void onSuccess(Purchase.a b) {
                List<Purchase> purchaseList = b.b();
                // A null or empty list skips the lookup. findAutoRenewPurchase may also return
                // null, and either case clears the VIP type and the token.
                Purchase linkedPurchase = purchaseList == null
                        || purchaseList.isEmpty() ? null
                        : SubscriptionManager.getInstance()
                                .findAutoRenewPurchase(purchaseList);
                if (linkedPurchase != null) {
                    // The VIP type becomes the SKU group of the auto-renew purchase, and its token
                    // replaces the stored one before the callback runs.
                    UserSession.setGoogleVipType(appContext,
                            SubscriptionManager.getInstance()
                                    .getSkuGroup(linkedPurchase.a()));
                    UserSession.setPurchaseToken(linkedPurchase.b());
                    if (callback != null) {
                        callback.onPurchased(linkedPurchase);
                    }
                } else {
                    UserSession.setGoogleVipType(appContext, 0);
                    UserSession.setPurchaseToken((String) null);
                    if (callback != null) {
                        callback.onConsumed();
                    }
                }
            }

            @Override
            public void onFailure(BillingResult result) {
                // A failed query clears the token but leaves the stored VIP type as it was. It
                // then reports onConsumed, just like the no-purchase case.
                UserSession.setPurchaseToken((String) null);
                if (callback != null) {
                    callback.onConsumed();
                }
            }
        });
    }

    public void checkExpireWithoutActivity() {
        checkExpire(null);
    }

    public void clearAndLogin(Activity activity, ChainedBillingCallback callback) {
        clearLoginCache();
        loginGoogleAndRequest(activity, callback);
    }
}
