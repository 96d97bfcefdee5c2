// Stand-in for the Play Billing library's SkuDetails (com.android.billingclient:billing 3.x),
// under the one-letter members the app calls: a() = getSku, d() = getPrice,
// e() = getPriceAmountMicros, f() = getPriceCurrencyCode.
package old.com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String currencyCode;

    public SkuDetails(String sku, String price, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String a() {
        return sku;
    }

    public String d() {
        return price;
    }

    public long e() {
        return priceAmountMicros;
    }

    public String f() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + price + "}";
    }
}
