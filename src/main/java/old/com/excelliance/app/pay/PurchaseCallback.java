/*
 * Ends a query: onSuccess with its value, else onFailure with the result.
 */
package old.com.excelliance.app.pay;

import old.com.android.billingclient.api.BillingResult;

public interface PurchaseCallback<T> {
    void onSuccess(T result);

    void onFailure(BillingResult result);
}
