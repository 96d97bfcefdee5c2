/*
 * Callback with a single no-argument method reporting that an operation has finished.
 */
package old.com.app.billing;

public interface BillingCallback {
    void onResult();
}
