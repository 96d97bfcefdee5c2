/*
 * Turns billing results into a success flag and a log text; BillingManager and PurchaseRepository
 * judge success through isSuccess, where only code 0 counts.
 */
package old.com.excelliance.app.pay;

import old.com.android.billingclient.api.BillingResult;

public class BillingUtils {
    public static boolean isResponseOk(int responseCode) {
        return responseCode == 0;
    }

    public static boolean isSuccess(BillingResult result) {
        // A null result counts as failure, so callers need no null check of their own.
        return result != null && isResponseOk(result.a());
    }

    public static String getResponseMessage(BillingResult result) {
        if (result == null) {
            return "null";
        }
        switch (result.a()) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 7:
                return "ITEM_ALREADY_OWNED";
            default:
                // Codes with no name above, such as 5 or 6, log as "ERROR " plus the number, e.g.
                // "ERROR 6".
                return "ERROR " + result.a();
        }
    }
}
