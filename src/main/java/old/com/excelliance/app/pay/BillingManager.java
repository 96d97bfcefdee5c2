package old.com.excelliance.app.pay;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import old.com.android.billingclient.api.BillingClient;
import old.com.android.billingclient.api.BillingResult;
import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.SkuDetails;
import old.com.pi1d.l6v.addgame.GlobalConfig;

/**
 * The app's one billing client: SKU queries and the purchase flow. Results arrive on the main
 * thread. One purchase flow runs at a time; a new one replaces the pending callback.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private static BillingManager instance;
    private final BillingClient client;
    private BillingCallback<BillingResult> purchaseCallback;
    private SkuDetails purchaseSku;

    private BillingManager() {
        client = new BillingClient(GlobalConfig.getContext(), new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                onPurchaseFlowEnded(result, purchases);
            }
        });
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    BillingClient getClient() {
        return client;
    }

    /**
     * Queries the details of the given SKUs. A successful result is also kept in
     * SubscriptionManager, whose cache the pay screens fall back to when a later query fails.
     */
    public void querySkuDetails(List<String> skus, final BillingCallback<Void> callback) {
        client.querySkuDetailsAsync(skus, new BillingClient.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                List<SkuDetails> list = details == null ? new ArrayList<SkuDetails>() : details;
                Log.d(TAG, "querySkuDetails: " + BillingUtils.getResponseMessage(result) + " " + list.size());
                if (BillingUtils.isSuccess(result)) {
                    SubscriptionManager.getInstance().setSkuDetails(list);
                }
                if (callback != null) {
                    callback.onSkuDetails(result, list);
                }
            }
        });
    }

    /**
     * Starts the purchase flow for one SKU. The callback hears onPurchase with the bought purchase,
     * or with null when the user left the flow; onFailure when the flow could not run or failed.
     */
    public void purchase(Activity activity, SkuDetails skuDetails, BillingCallback<BillingResult> callback) {
        purchaseCallback = callback;
        purchaseSku = skuDetails;
        BillingResult result = client.launchBillingFlow(activity, skuDetails);
        if (!BillingUtils.isSuccess(result)) {
            purchaseCallback = null;
            if (callback != null) {
                callback.onFailure(result);
            }
        }
    }

    private void onPurchaseFlowEnded(BillingResult result, List<Purchase> purchases) {
        BillingCallback<BillingResult> callback = purchaseCallback;
        purchaseCallback = null;
        if (callback == null) {
            return;
        }
        if (BillingUtils.isSuccess(result)) {
            Purchase bought = null;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.c() == 1 && purchaseSku != null && purchaseSku.a().equals(purchase.a())) {
                        bought = purchase;
                    }
                }
            }
            callback.onPurchase(result, bought);
        } else if (result.a() == BillingClient.USER_CANCELED) {
            callback.onPurchase(result, null);
        } else {
            callback.onFailure(result);
        }
    }
}
