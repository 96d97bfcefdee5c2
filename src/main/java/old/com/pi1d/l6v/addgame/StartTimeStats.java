/*
 * Reports three timings of a first-use sequence by chaining timestamps in the "statistic_flag"
 * preferences: first_add_start_time, then first_add_end_time, then first_start_time. Each report
 * runs only while isFirstAdd holds and its start stamp is nonzero. It removes that stamp and,
 * except in the last step, stores the next one, so each report fires at most once and the three
 * must be called in order. Durations are wall-clock milliseconds.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

/**
 * 首次添加、启动双开应用的耗时统计
 */
public class StartTimeStats extends StatisticFlag {

    /**
     * 上报 首次添加双开应用 耗时
     */
    public static void reportFirstAddDuration(Context context, int abi, String pkgName) {
        if (!isFirstAdd(context)) {
            return;
        }
        long startTime = SpUtil.get(context, "statistic_flag", "first_add_start_time", 0L);
        // Zero means the stamp was never set or was already consumed.
        if (startTime == 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        SpUtil.remove(context, "statistic_flag", "first_add_start_time");
        SpUtil.put(context, "statistic_flag", "first_add_end_time", endTime);
        StatisticsBuilder.create().newBean().withDescription("首次添加双开应用计时").withPriKey1(94000)
                .withStringKey1(AppReportBuilder.reportWithTime(context, abi, pkgName, endTime - startTime)).uploadImmediate(context);
    }

    /**
     * 上报 双开应用 启用耗时统计，仅在 start 为 0 时上报
     */
    public static void reportFirstLaunch(Context context, int abi, String pkgName, int start) {
        if (!isFirstAdd(context)) {
            return;
        }
        long startTime = SpUtil.get(context, "statistic_flag", "first_start_time", 0L);
        if (startTime == 0) {
            return;
        }

        SpUtil.remove(context, "statistic_flag", "first_start_time");
        // The stamp and the first-add state are cleared whatever start is, e.g. start 1 ends the
        // sequence without any upload.
        clearFirstAdd(context);

        if (start == 0) {
            long endTime = System.currentTimeMillis();
            StatisticsBuilder.create().newBean().withDescription("首次启动双开应用计时(从启动到启动完成)").withPriKey1(111000)
                    .withStringKey1(AppReportBuilder.reportWithTime(context, abi, pkgName, endTime - startTime)).uploadImmediate(context);
        }
    }

    /**
     * 上报 双开应用添加完成 -> 启动第1次双开应用耗时
     */
    public static void reportFirstLaunchAfterAdd(Context context, int abi, String pkgName) {
        if (!isFirstAdd(context)) {
            return;
        }
        long startTime = SpUtil.get(context, "statistic_flag", "first_add_end_time", 0L);
        if (startTime == 0) {
            return;
        }
        long endTime = System.currentTimeMillis();
        SpUtil.remove(context, "statistic_flag", "first_add_end_time");
        SpUtil.put(context, "statistic_flag", "first_start_time", endTime);
        StatisticsBuilder.create().newBean().withDescription("首次启动双开应用计时(从添加完成到启动)").withPriKey1(95000)
                .withStringKey1(AppReportBuilder.reportWithTime(context, abi, pkgName, endTime - startTime)).uploadImmediate(context);
    }

}
