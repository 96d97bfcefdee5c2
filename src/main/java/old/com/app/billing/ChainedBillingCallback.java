/*
 * Chain of billing event handlers: each method forwards its event to the next handler if there is
 * one, so a subclass overrides only the events it handles and calls super to keep passing them on.
 * A handler built without a next ends the chain and drops events.
 */
package old.com.app.billing;

import old.com.android.billingclient.api.Purchase;

public class ChainedBillingCallback {
    /**
     * Null at the end of the chain; set only by the constructor.
     */
    private ChainedBillingCallback next;

    public ChainedBillingCallback() {
    }

    public ChainedBillingCallback(ChainedBillingCallback next) {
        this.next = next;
    }

    public void onConnected() {
        if (this.next != null) {
            this.next.onConnected();
        }
    }

    public void onPurchased(Purchase purchase) {
        if (this.next != null) {
            this.next.onPurchased(purchase);
        }
    }

    public void onDisconnected() {
        if (this.next != null) {
            this.next.onDisconnected();
        }
    }

    public void onError() {
        if (this.next != null) {
            this.next.onError();
        }
    }

    public void onQueryPurchases() {
        if (this.next != null) {
            this.next.onQueryPurchases();
        }
    }

    public void onQuerySkus() {
        if (this.next != null) {
            this.next.onQuerySkus();
        }
    }

    public void onRestore() {
        if (this.next != null) {
            this.next.onRestore();
        }
    }

    public void onAcknowledged() {
        if (this.next != null) {
            this.next.onAcknowledged();
        }
    }

    public void onConsumed() {
        if (this.next != null) {
            this.next.onConsumed();
        }
    }
}
