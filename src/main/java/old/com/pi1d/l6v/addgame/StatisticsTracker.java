/*
 * Records, for each key built from an int and a string, the current source value in two parallel
 * stores. Both are cached in maps and persisted through SpUtil under "statistic" with the prefixes
 * add_path_ and add_path1_. The static source and pendingFlag are set by callers beforehand and
 * consumed by recordCount, which resets them, so they must be set right before it.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatisticsTracker {
    private static StatisticsTracker instance;
    private final Context appContext;
    private Map<String, Integer> countsByKey = new HashMap();
    private Map<String, Integer> counts1ByKey = new HashMap();
    /**
     * 0 means unset; getSource substitutes 3.
     */
    private static int source;
    private static int pendingFlag;
    private static String currentPage;

    private StatisticsTracker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    /**
     * Lazily creates the single instance under a class lock, keeping the application context from
     * the first caller.
     */
    public static StatisticsTracker getInstance(Context context) {
        StatisticsTracker statisticsTracker;
        synchronized (StatisticsTracker.class) {
            if (instance == null) {
                instance = new StatisticsTracker(context);
            }
            statisticsTracker = instance;
        }
        return statisticsTracker;
    }

    public static void setSource(int i) {
        source = i;
    }

    /**
     * For example, if setSource was never called, 0 becomes 3 and stays 3 until recordCount resets
     * it.
     */
    public static int getSource() {
        if (source == 0) {
            source = 3;
        }
        return source;
    }

    public static void setPendingFlag() {
        pendingFlag = 1;
    }

    public static void setCurrentPage(String str) {
        currentPage = str;
    }

    public int readPathCount(String str) {
        return SpUtil.get(this.appContext, "statistic", "add_path_" + str, 0);
    }

    /**
     * For example, recordCount(5, "abc") with source 2 stores 2 under "5_abc" in add_path_5_abc,
     * then resets source so the next call without setSource records 3.
     */
    public void recordCount(int i, String str) {
        storeCount(i, str, getSource());
        source = 0;
        if (pendingFlag == 1) {
            storeCount1(i, str, pendingFlag);
            pendingFlag = 0;
        }
    }

    public void storeCount(int i, String str, int i2) {
        String key = buildKey(i, str);
        // The stored value is the source, which overwrites the previous value rather than
        // incrementing it.
        this.countsByKey.put(key, i2);
        writePathCount(key, i2);
    }

    public void writePathCount(String str, int i) {
        // Reads the stored value first and skips the write when it is unchanged.
        if (i != readPathCount(str)) {
            SpUtil.put(this.appContext, "statistic", "add_path_" + str, i);
        }
    }

    public int getCachedCount(int i, String str) {
        String key = buildKey(i, str);
        // On a cache miss it reads the stored value and caches it; storeCount also fills this
        // cache.
        Integer num = this.countsByKey.get(key);
        if (num == null) {
            int count = readPathCount(key);
            this.countsByKey.put(key, count);
            return count;
        }
        return num.intValue();
    }

    public int readPath1Count(String str) {
        return SpUtil.get(this.appContext, "statistic", "add_path1_" + str, 0);
    }

    public void writePath1Count(String str, int i) {
        // Unlike writePathCount, this writes without comparing first.
        SpUtil.put(this.appContext, "statistic", "add_path1_" + str, i);
    }

    public void storeCount1(int i, String str, int i2) {
        String key = buildKey(i, str);
        this.counts1ByKey.put(key, i2);
        writePath1Count(key, i2);
    }

    public int getCachedCount1(int i, String str) {
        String key = buildKey(i, str);
        Integer num = this.counts1ByKey.get(key);
        if (num == null) {
            int count = readPath1Count(key);
            this.counts1ByKey.put(key, count);
            return count;
        }
        return num.intValue();
    }

    public String buildKey(int i, String str) {
        // For example, buildKey(5, "abc") gives "5_abc".
        return i + "_" + str;
    }
}
