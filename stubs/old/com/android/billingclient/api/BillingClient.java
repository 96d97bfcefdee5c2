// Stand-in for the Play Billing library's BillingClient (com.android.billingclient:billing 3.x).
// It answers unpaid: SKU details come from the small price catalogue below, the owned-purchase
// list is empty, and every purchase flow ends without a purchase (user canceled). Only a test's
// own call to addOwnedPurchase puts a purchase in the list. With no Play Store
// (package com.android.vending) on the device, every call answers BILLING_UNAVAILABLE (3).
// Results are delivered on the main thread, as the library does.
package old.com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;

    /** Price catalogue: sku, price text, price in micros, currency code. */
    private static final Object[][] CATALOGUE = {
            {"com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_5.99", "US$5.99", 5_990_000L, "USD"},
            {"com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_59.99", "US$59.99", 59_990_000L, "USD"},
            {"com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3", "US$5.99", 5_990_000L, "USD"},
    };

    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** For tests only: the account now owns this purchase. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** For tests only: the account owns nothing again. */
    public static synchronized void clearOwnedPurchases() {
        ownedPurchases.clear();
    }

    private boolean storeAvailable() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void querySkuDetailsAsync(List<String> skus, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = new BillingResult(storeAvailable() ? OK : BILLING_UNAVAILABLE);
        final List<SkuDetails> details = new ArrayList<>();
        if (result.a() == OK && skus != null) {
            for (Object[] row : CATALOGUE) {
                if (skus.contains((String) row[0])) {
                    details.add(new SkuDetails((String) row[0], (String) row[1], (Long) row[2], (String) row[3]));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** Starts the purchase flow; it ends with USER_CANCELED and no purchase. */
    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        if (!storeAvailable()) {
            return new BillingResult(BILLING_UNAVAILABLE);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
            }
        });
        return new BillingResult(OK);
    }

    public Purchase.a queryPurchases() {
        if (!storeAvailable()) {
            return new Purchase.a(new BillingResult(BILLING_UNAVAILABLE), null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.a(new BillingResult(OK), new ArrayList<>(ownedPurchases));
        }
    }
}
