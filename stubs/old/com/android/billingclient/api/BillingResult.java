// Stand-in for the Play Billing library's BillingResult (com.android.billingclient:billing 3.x),
// under the one-letter member name the app calls: a() = getResponseCode().
package old.com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** Response code: 0 OK, 1 user canceled, 3 billing unavailable, 6 error. */
    public int a() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
