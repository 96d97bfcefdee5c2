// Stand-in for the in-house stats SDK's StatisticsManager (staticslio). It keeps its settings and
// records every bean, common field and upload it is given in EventFile; it sends nothing.
package old.com.excelliance.staticslio;

import android.content.Context;

import old.com.excelliance.staticslio.beans.StatisticBean;

public class StatisticsManager {
    private static StatisticsManager instance;
    private Context context;

    /** The context of the latest call is the one whose files dir receives the events. */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (context != null) {
            if (instance == null) {
                instance = new StatisticsManager();
            }
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    private static void setting(String key, Object value) {
        EventFile.append(instance == null ? null : instance.context, "stats.setting", EventFile.of("key", key, "value", value));
    }

    public static void setBasicDataUrl(String url) { setting("basicDataUrl", url); }
    public static void setBehaveNewUrl(String url) { setting("behaveNewUrl", url); }
    public static void setAdvCtrlInfoUrl(String url) { setting("advCtrlInfoUrl", url); }
    public static void setCtrlUrl(String url) { setting("ctrlUrl", url); }
    public static void enableLog(boolean enable) { setting("log", enable); }
    public static void setProductId(int id) { setting("productId", id); }
    public static void setNewUserValidTime(long millis) { setting("newUserValidTime", millis); }
    public static void saveToFile(boolean save) { setting("saveToFile", save); }

    public static void setCheckPeriod(long millis, int times) {
        setting("checkPeriod", millis + "x" + times);
    }

    public static void initBasicInfo(String mainProcessName, String authority, String channel, int startType) {
        EventFile.append(instance == null ? null : instance.context, "stats.basicInfo",
                EventFile.of("process", mainProcessName, "authority", authority, "channel", channel, "startType", startType));
    }

    public void putExtra_common_info(String key, Object value) {
        EventFile.append(context, "stats.common", EventFile.of("key", key, "value", String.valueOf(value)));
    }

    public void uploadBean(StatisticBean bean) {
        EventFile.append(context, "stats.bean", bean.toJson());
    }

    public void uploadBeanImmediate(StatisticBean bean) {
        EventFile.append(context, "stats.beanImmediate", bean.toJson());
    }

    /** Records the new-user report; true means it was taken. */
    public boolean upLoadBasicInfoStaticDataSyncImmediate(String type, String code, int flags, boolean b1, String json, boolean b2) {
        EventFile.append(context, "stats.basicData",
                EventFile.of("type", type, "code", code, "flags", flags, "json", json));
        return true;
    }
}
