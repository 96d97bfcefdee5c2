// Stand-in for the in-house stats SDK's StatisticsManager (staticslio). It keeps its settings and
// records every bean, common field and upload it is given in EventFile; it sends no statistics. When the
// app starts it, it does the SDK's two server calls: it registers the device once at the basic-data URL
// (the user id it is given goes to prefs userInfo/uid, where the app reads it) and fetches the ad control
// from the ad-control URL into prefs adSwitcher (the keys the app's ad managers read).
package old.com.excelliance.staticslio;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import old.com.excelliance.staticslio.beans.StatisticBean;

public class StatisticsManager {
    private static StatisticsManager instance;
    private static String basicDataUrl, advCtrlInfoUrl;
    private Context context;

    /** The context of the latest call is the one whose files dir receives the events; a new application's first call starts the SDK. */
    public static synchronized StatisticsManager getInstance(Context context) {
        if (context != null) {
            if (instance == null) {
                instance = new StatisticsManager();
            }
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            boolean started = instance.context == app;
            instance.context = app;
            if (!started) {
                instance.start();
            }
        }
        return instance;
    }

    /** Registers the device once, then fetches the ad control, off the main thread. */
    private void start() {
        final Context ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences user = ctx.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
                try {
                    if (basicDataUrl != null && TextUtils.isEmpty(user.getString("uid", null))) {
                        JSONObject device = new JSONObject().put("pkg", ctx.getPackageName())
                                .put("aid", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                        user.edit().putString("uid", new JSONObject(post(basicDataUrl, device)).getString("uid")).commit();
                    }
                } catch (Exception e) {
                    EventFile.append(ctx, "stats.register", EventFile.of("error", e.toString()));
                }
                try {
                    if (advCtrlInfoUrl != null) {
                        JSONObject ask = new JSONObject().put("pkg", ctx.getPackageName()).put("uid", user.getString("uid", ""));
                        storeAdControl(ctx, new JSONObject(post(advCtrlInfoUrl, ask)));
                    }
                } catch (Exception e) {
                    EventFile.append(ctx, "stats.adControl", EventFile.of("error", e.toString()));
                }
            }
        }, "stats-start").start();
    }

    /** Each slot's settings go to "<slot><setting>" (a bid as text, the rest as numbers), a plain number under its own key. */
    private static void storeAdControl(Context ctx, JSONObject control) throws Exception {
        SharedPreferences.Editor prefs = ctx.getSharedPreferences("adSwitcher", Context.MODE_MULTI_PROCESS).edit();
        for (Iterator<String> keys = control.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject slot = control.optJSONObject(key);
            if (slot == null) {
                prefs.putInt(key, control.getInt(key));
                continue;
            }
            for (Iterator<String> settings = slot.keys(); settings.hasNext(); ) {
                String setting = settings.next();
                if ("bid".equals(setting)) {
                    prefs.putString(key + setting, slot.getString(setting));
                } else {
                    prefs.putInt(key + setting, slot.getInt(setting));
                }
            }
        }
        prefs.commit();
    }

    private static String post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException(url + ": HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
        }
        return new String(reply.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void setting(String key, Object value) {
        EventFile.append(instance == null ? null : instance.context, "stats.setting", EventFile.of("key", key, "value", value));
    }

    public static void setBasicDataUrl(String url) { basicDataUrl = url; setting("basicDataUrl", url); }
    public static void setBehaveNewUrl(String url) { setting("behaveNewUrl", url); }
    public static void setAdvCtrlInfoUrl(String url) { advCtrlInfoUrl = url; setting("advCtrlInfoUrl", url); }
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
