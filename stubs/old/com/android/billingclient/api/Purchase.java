// Stand-in for the Play Billing library's Purchase (com.android.billingclient:billing 3.x), under
// the one-letter members the app calls: a() = getSku, b() = getPurchaseToken,
// c() = getPurchaseState (1 = purchased), d() = isAutoRenewing, e() = the order info;
// Purchase.a = PurchasesResult, whose b() = getPurchasesList.
// Only a test creates a Purchase (and hands it to BillingClient.addOwnedPurchase).
package old.com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean autoRenewing;
    private final String orderId;

    public Purchase(String sku, String purchaseToken, int purchaseState, boolean autoRenewing, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
        this.orderId = orderId;
    }

    public String a() {
        return sku;
    }

    public String b() {
        return purchaseToken;
    }

    public int c() {
        return purchaseState;
    }

    public boolean d() {
        return autoRenewing;
    }

    public String e() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}";
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", state=" + purchaseState + "}";
    }

    /** The purchases query result. */
    public static class a {
        private final BillingResult result;
        private final List<Purchase> purchases;

        public a(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public BillingResult a() {
            return result;
        }

        public List<Purchase> b() {
            return purchases;
        }
    }
}
