/*
 * Uploads purchase statistics for subscription products, turning each product into a type code by
 * comparing details.a() with the SKUs from SubscriptionManager. Purchase records combine that code
 * with the group and index stored in StatParams. reportFirstPay keeps one flag per type in the
 * "statistic_flag" preferences, so it reports the time from first launch to a type's first payment
 * only once.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

import old.com.android.billingclient.api.SkuDetails;
import old.com.excelliance.app.pay.SubscriptionManager;

public class PayStatistics {
    // Maps a product to the type code used in statistics
    private static int getProductType(SkuDetails details) {
        // Products matching none of the known SKUs keep type 1 and are counted like the monthly
        // product.
        int type = 1;
        if (details.a().equals(SubscriptionManager.getInstance().getMonthSku())) {
            type = 1;
        }
        else if (details.a().equals(SubscriptionManager.getInstance().getYearSku())) {
            type = 2;
        }
        else if (details.a().equals(SubscriptionManager.getInstance().getQuarterSku())) {
            type = 5;
        }
        else if (details.a().equals(SubscriptionManager.getInstance().getDay3Sku())) {
            type = 7;
        }
        return type;
    }

    public static void reportPurchaseSuccess(Context context, SkuDetails details) {
        if (details == null) {
            return;
        }
        StatisticsBuilder.create()
                .newBean()
                .withPriKey1(96000)
                .withPriKey2(StatParams.getGroup())
                .withPriKey3(getProductType(details))
                .withPriKey4(StatParams.getIndex())
                .withIntKey0()
                .uploadImmediate(context);
    }

    public static void reportPayAttempt(Context context, SkuDetails details) {
        if (details == null) {
            return;
        }
        StatisticsBuilder.create()
                .newBean()
                .withPriKey1(96000)
                .withPriKey2(StatParams.getGroup())
                .withPriKey3(getProductType(details))
                .withPriKey4(StatParams.getIndex() + 1)
                .withIntKey0()
                .uploadImmediate(context);
    }

    // Reports the time from first launch to the first payment of each product type
    public static void reportFirstPay(Context context, SkuDetails details) {
        long startTime = SpUtil.get(context, "statistic_flag", "first_in_time", 0L);
        // Without a stored first-launch time nothing is sent and no first-pay flag is used up, so
        // a later payment can still report.
        if (startTime == 0) {
            return;
        }
        if (details == null) {
            return;
        }
        // Each flag is read with true as default and cleared on its first use, so only the first
        // payment of each type passes; unknown types share the monthly flag.
        boolean isFirstPay = true;
        int type = getProductType(details);
        switch (type) {
            case 2:
                isFirstPay = SpUtil.get(context, "statistic_flag", "first_pay_year", isFirstPay);
                if (isFirstPay) {
                    SpUtil.put(context, "statistic_flag", "first_pay_year", false);
                }
                break;
            case 5:
                isFirstPay = SpUtil.get(context, "statistic_flag", "first_pay_quarter", isFirstPay);
                if (isFirstPay) {
                    SpUtil.put(context, "statistic_flag", "first_pay_quarter", false);
                }
                break;
            case 7:
                isFirstPay = SpUtil.get(context, "statistic_flag", "first_pay_free_month", isFirstPay);
                if (isFirstPay) {
                    SpUtil.put(context, "statistic_flag", "first_pay_free_month", false);
                }
                break;
            default:
                isFirstPay = SpUtil.get(context, "statistic_flag", "first_pay_month", isFirstPay);
                if (isFirstPay) {
                    SpUtil.put(context, "statistic_flag", "first_pay_month", false);
                }
                break;
        }
        if (isFirstPay) {
            StatisticsBuilder.create()
                    .newBean()
                    .withDescription(type == 2 ? "年费" : type == 5 ? "季费" : type == 7 ? "3天体验" : "月费")
                    .withPriKey1(96000)
                    .withPriKey2(StatParams.getGroup())
                    .withPriKey3(type)
                    .withPriKey4(3)
                    .withStringKey1(System.currentTimeMillis() - startTime + "")
                    .uploadImmediate(context);
        }
    }
}
