/*
 * Keeps the app's subscription product identifiers and chooses which ones are current for the
 * month, quarter, year and three-day plans. One shared instance starts from hardcoded defaults.
 * applyOrderResponse overlays those defaults with server-chosen identifiers from JSON, and
 * updateSkus may switch them to a region-specific set based on the first loaded detail. The
 * current identifiers then pick matching entries out of billing detail lists, either passed in or
 * cached through setSkuDetails, and find purchases in a list of Purchase objects. Static helpers
 * turn a detail into display price text.
 */
package old.com.excelliance.app.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import old.com.android.billingclient.api.Purchase;
import old.com.android.billingclient.api.SkuDetails;
import old.com.excelliance.kxqp.model.OrderResponse;
import com.google.gson.Gson;
import old.com.pi1d.l6v.addgame.GlobalConfig;
import old.com.pi1d.l6v.addgame.GlobalStyleConfig;
import old.com.addgame.anim.util.XorBase64Codec;

/**
 * 订阅商品管理器
 * 统一管理订阅SKU、价格等信息
 */
public class SubscriptionManager {

    /**
     * 包月商品
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_5.99
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs0
     */
    public static final List<String> monthSkus = Arrays.asList(
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_5.99",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs0",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_a",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_b",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_c",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_d",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_aa1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ab1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ah1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ai1"
    );

    /**
     * 包季商品
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_aa1
     */
    public static final List<String> quarterSkus = Arrays.asList(
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_aa1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ab1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ah1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ai1"
    );

    /**
     * 包年商品
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_59.99
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs1
     */
    public static final List<String> yearSkus = Arrays.asList(
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_59.99",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_a",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_b",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_c",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_d",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_9.99",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_aa1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ab1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ah1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ai1"
    );

    /**
     * 3天体验商品
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3
     * com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_0
     */
    public static final List<String> day3Skus = Arrays.asList(
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_0",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ah1",
            "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ai1"
    );

    /**
     * Lazily created by getInstance, so every caller shares the current SKU choice and the cached
     * details held in the fields below.
     */
    private static SubscriptionManager instance;
    /**
     * The currently chosen identifiers, replaced by resetDefaults, applyOrderResponse and
     * updateSkus. quarterSku is empty after resetDefaults, so code reading it checks for that
     * first.
     */
    private String monthSku;
    private String quarterSku;
    private String yearSku;
    private String day3Sku;
    /**
     * Hold the defaults from monthSkus and yearSkus plus any extras from server JSON, each kept
     * once. getAllSkus reads them for purchase lookups.
     */
    private List<String> oldMonthSkus = new ArrayList<>();
    private List<String> oldYearSkus = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so context is already set when the
     * constructor applies the stored price data.
     */
    private final Context context = GlobalConfig.getContext();
    private List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * The last JSON passed to applyOrderResponse. An equal value makes the next call return early
     * without resetting anything.
     */
    private String orderJson;

    private SubscriptionManager() {
        // Seeds the SKU fields from the stored price configuration, read through the codec.
        applyOrderResponse(XorBase64Codec.getVipPriceData(context));
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    synchronized public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    //region =============获取商品===========

    public String getMonthSku() {
        return monthSku;
    }

    public String getQuarterSku() {
        return quarterSku;
    }

    public String getYearSku() {
        return yearSku;
    }

    public String getDay3Sku() {
        return day3Sku;
    }

    /**
     * 获取所有订阅SKU
     */
    public List<String> getAllSkus() {
        // The order sets priority for findActivePurchase and findAutoRenewPurchase, which return
        // the first matching SKU. Yearly identifiers win over quarterly ones, then monthly, then
        // three-day.
        List<String> skus = new ArrayList<>();
        skus.addAll(oldYearSkus);
        skus.addAll(quarterSkus);
        skus.addAll(oldMonthSkus);
        skus.addAll(day3Skus);
        return skus;
    }

    public List<String> getSubscribeSkus() {
        // The HashSet drops duplicates, for example when the region list and monthSku both hold
        // the ah1 monthly identifier after an INR updateSkus. The returned list's order is not
        // defined.
        Set<String> skuSet = new HashSet<>();
        skuSet.addAll(getRegionSkus());
        skuSet.add(monthSku);
        // quarterSku is "" after resetDefaults and is only set by updateSkus, so the empty value
        // is kept out of the query set.
        if (!TextUtils.isEmpty(quarterSku)) {
            skuSet.add(quarterSku);
        }
        skuSet.add(yearSku);
        skuSet.add(day3Sku);
        return new ArrayList<>(skuSet);
    }

    /**
     * 按 ah1/ai1 配置返回对应的SKU列表
     */
    private List<String> getRegionSkus() {
        // The list is empty when neither style check matches. Style 37 is tested first, so if both
        // checks were true the ah1 set would be used.
        List<String> skus = new ArrayList<>();
        if (GlobalStyleConfig.isStyle37(context)) {
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ah1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ah1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ah1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ah1");
        } else if (GlobalStyleConfig.isStyle38(context)) {
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ai1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ai1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ai1");
            skus.add("com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ai1");
        }
        return skus;
    }

    /**
     * 应用订阅商品配置(JSON)
     */
    public void applyOrderResponse(String json) {
        // Passing the same string again is a no-op. The early return also skips resetDefaults, so
        // a selection made by updateSkus survives.
        if (TextUtils.equals(this.orderJson, json)) {
            return;
        }
        this.orderJson = json;
        // Each new configuration starts from the defaults, so identifiers from an earlier JSON do
        // not linger.
        resetDefaults();
        if (!TextUtils.isEmpty(json)) {
            try {
                OrderResponse orderBean = new Gson().fromJson(json, OrderResponse.class);
                // Missing or empty fields keep the default identifiers. No quarter or three-day
                // field is read here.
                if (!TextUtils.isEmpty(orderBean.monthPrice)) {
                    this.monthSku = orderBean.monthPrice;
                }
                if (!TextUtils.isEmpty(orderBean.yearPrice)) {
                    this.yearSku = orderBean.yearPrice;
                }
                // Server lists extend the default old lists, and the contains check keeps each
                // identifier once. For example, a server list naming subs0 adds nothing because
                // the defaults already hold it.
                if (orderBean.oldMonthPrice != null && !orderBean.oldMonthPrice.isEmpty()) {
                    for (String sku : orderBean.oldMonthPrice) {
                        if (!oldMonthSkus.contains(sku)) {
                            oldMonthSkus.add(sku);
                        }
                    }
                }
                if (orderBean.oldYearPrice != null && !orderBean.oldYearPrice.isEmpty()) {
                    for (String sku : orderBean.oldYearPrice) {
                        if (!oldYearSkus.contains(sku)) {
                            oldYearSkus.add(sku);
                        }
                    }
                }
            } catch (Exception e) {
                // Parsing errors are swallowed. The fields keep whatever was set before the
                // failure, which is at least the defaults.
                e.printStackTrace();
            }
        }
    }

    public void updateSkus(List<SkuDetails> detail) {
        // Null or empty input leaves the current selection unchanged.
        if (detail == null || detail.isEmpty()) {
            return;
        }
        //determine the region by the currency code
        SkuDetails first = detail.get(0);
        if (first == null) {
            return;
        }
        // Only the first entry's value is compared with "INR"; the rest of the list is not
        // inspected.
        String regionCode = first.f();
        if ("INR".equals(regionCode)) {
            // With INR but neither style matching, no field changes.
            if (GlobalStyleConfig.isStyle37(context)) {
                this.monthSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ah1";
                this.quarterSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ah1";
                this.yearSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ah1";
                this.day3Sku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ah1";
            } else if (GlobalStyleConfig.isStyle38(context)) {
                this.monthSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_ai1";
                this.quarterSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_q_ai1";
                this.yearSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_ai1";
                this.day3Sku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3_ai1";
            }
        } else {
            // Any other value goes back to the defaults overlaid with the server's SKUs from the
            // last applied order JSON (orderJson is first set to a value unequal to it, so the
            // apply is not skipped).
            String json = this.orderJson;
            this.orderJson = json == null ? "" : null;
            applyOrderResponse(json);
        }
    }
    //endregion

    //region =============获取商品ProductDetail===========

    /**
     * 查找指定SKU的详情
     */
    public SkuDetails findDetailBySku(List<SkuDetails> details, String sku) {
        // An empty sku returns null at once. getQuarterDetail gets this result right after
        // resetDefaults, because quarterSku is then "".
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        return findDetail(details, new ProductMatcher() {
            @Override
            public boolean matches(SkuDetails detail) {
                // Null entries in the list are skipped rather than causing a failure.
                return detail != null && sku.equals(detail.a());
            }
        });
    }

    /**
     * These four getters search a list the caller supplies. The getCached variants below search
     * the list stored by setSkuDetails.
     */
    public SkuDetails getDay3Detail(List<SkuDetails> details) {
        return findDetailBySku(details, day3Sku);
    }

    /**
     * 包月订阅商品
     */
    public SkuDetails getMonthDetail(List<SkuDetails> details) {
        return findDetailBySku(details, monthSku);
    }

    /**
     * 包年订阅商品
     */
    public SkuDetails getYearDetail(List<SkuDetails> details) {
        return findDetailBySku(details, yearSku);
    }

    public SkuDetails getQuarterDetail(List<SkuDetails> details) {
        return findDetailBySku(details, quarterSku);
    }

    public SkuDetails getCachedDay3() {
        return findLoadedDetail(day3Sku);
    }

    public SkuDetails getCachedMonth() {
        return findLoadedDetail(monthSku);
    }

    public SkuDetails getCachedQuarter() {
        return findLoadedDetail(quarterSku);
    }

    public SkuDetails getCachedYear() {
        return findLoadedDetail(yearSku);
    }

    /**
     * Checks only the static list, not the current day3Sku.
     */
    public boolean isDay3Sku(String sku) {
        return day3Skus.contains(sku);
    }

    /**
     * Returns 1 for month, 2 for quarter, 3 for year, 4 for three-day, and 0 for null or unknown;
     * for example "...subs1" returns 3. Only the static lists are consulted, so an identifier
     * added through the server's old lists but absent from them gives 0.
     */
    public int getSkuGroup(String sku) {
        if (sku == null) {
            return 0;
        }
        if (monthSkus.contains(sku)) {
            return 1;
        }
        if (quarterSkus.contains(sku)) {
            return 2;
        }
        if (yearSkus.contains(sku)) {
            return 3;
        }
        if (day3Skus.contains(sku)) {
            return 4;
        }
        return 0;
    }

    public void setSkuDetails(List<SkuDetails> details) {
        // Clears and refills in place, so a list previously returned by getSkuDetails sees the new
        // contents.
        this.skuDetails.clear();
        this.skuDetails.addAll(details);
    }

    /**
     * Returns the internal list itself, not a copy. Changes made by the caller affect
     * findLoadedDetail and the getCached methods.
     */
    public List<SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    public void clearSkuDetails() {
        if (!skuDetails.isEmpty()) {
            skuDetails.clear();
        }
    }

    public SkuDetails findLoadedDetail(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        // Unlike findDetailBySku, entries are compared without a null check.
        for (SkuDetails detail : skuDetails) {
            if (sku.equals(detail.a())) {
                return detail;
            }
        }
        return null;
    }
    //endregion

    //region =============购买信息===========

    /**
     * 查找当前有效的订阅购买记录
     */
    public Purchase findActivePurchase(List<Purchase> purchases) {
        // Walks SKUs in getAllSkus priority order and returns the first one whose purchase has c()
        // equal to 1.
        for (String sku : getAllSkus()) {
            Purchase purchase = findPurchase(purchases, sku);
            if (purchase != null && purchase.c() == 1) {
                return purchase;
            }
        }
        return null;
    }

    public Purchase findAutoRenewPurchase(List<Purchase> purchases) {
        for (String sku : getAllSkus()) {
            Purchase purchase = findPurchase(purchases, sku);
            // Same walk as findActivePurchase, but it also requires d() to be true.
            if (purchase != null
                    && purchase.c() == 1
                    && purchase.d()) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * 查找指定SKU的购买记录
     */
    public Purchase findPurchase(List<Purchase> purchases, String sku) {
        // Returns the first purchase whose a() equals sku; later purchases with the same value are
        // ignored.
        if (purchases == null || TextUtils.isEmpty(sku)) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (sku.equals(purchase.a())) {
                return purchase;
            }
        }
        return null;
    }
    //endregion

    //region =============价格显示===========
    public static String formatPrice(SkuDetails detail) {
        if (detail != null) {
            String priceCode = detail.f();
            String price = detail.d();
            // For USD, drops the text before the last dollar sign. For example, code "USD" and
            // price "US$4.99" give index 2, then "$4.99", then "USD$4.99". For other codes the
            // code is prepended to the unchanged price.
            if ("USD".equals(priceCode) && !TextUtils.isEmpty(price)) {
                int index = price.lastIndexOf("$");
                if (index != -1) {
                    price = price.substring(index);
                }
            }
            return priceCode + price;
        } else {
            // Placeholder text shown when no detail is available.
            return "USD$*.**";
        }
    }

    public static String formatPriceMultiline(SkuDetails detail) {
        if (detail != null) {
            String priceCode = detail.f();
            String price = detail.d();
            if ("USD".equals(priceCode) && !TextUtils.isEmpty(price)) {
                int index = price.lastIndexOf("$");
                if (index != -1) {
                    price = price.substring(index);
                }
            }
            // Same trimming as formatPrice, with a line break between the code and the price, for
            // example "USD\n$4.99".
            return priceCode + "\n" + price;
        } else {
            return "USD$\n*.**";
        }
    }
    //endregion

    public void resetDefaults() {
        // Does not touch skuDetails or orderJson; those are managed separately.
        this.monthSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_5.99";
        this.yearSku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_y_59.99";
        this.quarterSku = "";
        this.day3Sku = "com.multi.accounts.parallel.space.dual.clon.assist.app.subs_m_day3";
        oldMonthSkus.clear();
        oldMonthSkus.addAll(monthSkus);
        oldYearSkus.clear();
        oldYearSkus.addAll(yearSkus);
    }

    /**
     * Returns the first match in list order, or null for a null list or no match.
     */
    private SkuDetails findDetail(List<SkuDetails> details, ProductMatcher matcher) {
        if (details == null) {
            return null;
        }
        for (SkuDetails detail : details) {
            if (matcher.matches(detail)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Predicate used by findDetail; findDetailBySku supplies one as an anonymous class.
     */
    interface ProductMatcher {
        boolean matches(SkuDetails detail);
    }
}
