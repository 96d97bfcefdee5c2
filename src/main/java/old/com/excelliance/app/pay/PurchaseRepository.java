package old.com.excelliance.app.pay;

import old.com.android.billingclient.api.Purchase;

/**
 * Queries the subscriptions the signed-in Play account owns.
 */
public class PurchaseRepository {
    private static PurchaseRepository instance;

    public static synchronized PurchaseRepository getInstance() {
        if (instance == null) {
            instance = new PurchaseRepository();
        }
        return instance;
    }

    /** Runs on the calling thread; a result other than OK goes to onFailure. */
    public void query(PurchaseCallback<Purchase.a> callback) {
        Purchase.a result = BillingManager.getInstance().getClient().queryPurchases();
        if (BillingUtils.isSuccess(result.a())) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result.a());
        }
    }
}
