package old.com.excelliance.app.pay;

import java.util.List;

import old.com.android.billingclient.api.BillingResult;
import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.SkuDetails;

/**
 * Results of one BillingManager call. T names the call's result kind (Void for a SKU query,
 * BillingResult for a purchase); each screen overrides only what it needs.
 */
public abstract class BillingCallback<T> {
    /** A SKU query ended; on failure the list is empty and the result says why. */
    public void onSkuDetails(BillingResult result, List<SkuDetails> skuDetails) {
    }

    /** A purchase flow ended; purchase is null when the user left it without paying. */
    public void onPurchase(BillingResult result, Purchase purchase) {
    }

    /** The purchase flow could not run or ended with an error. */
    public void onFailure(BillingResult result) {
    }
}
