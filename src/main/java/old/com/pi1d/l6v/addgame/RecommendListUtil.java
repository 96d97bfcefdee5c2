package old.com.pi1d.l6v.addgame;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hot packages that the pickers list first and the grid recommends, and the black list of
 * packages that are never offered for cloning.
 */
public class RecommendListUtil {

    /** The hot packages, in the order they are listed. */
    public static final String[] defaultPackages = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca",
            "com.instagram.android", "com.twitter.android", "org.telegram.messenger", "com.snapchat.android",
            "com.tencent.mm", "jp.naver.line.android", "com.viber.voip"};

    /** Google services, which the engine puts into each space itself. */
    private static final String[] blackPackages = {"com.google.android.gsf", "com.google.android.gms",
            "com.google.android.gsf.login", "com.android.vending"};

    private static final RecommendListUtil instance = new RecommendListUtil();

    public static RecommendListUtil getInstance() {
        return instance;
    }

    /** The fetched hot packages (fetchHotPackages), else the default ones. */
    public List<String> getRecommendPkgs(Context context) {
        String fetched = SpUtil.get(context, "sundry_config", "hot_packages", "");
        return new ArrayList<>(Arrays.asList(fetched.isEmpty() ? defaultPackages : fetched.split(";")));
    }

    /** Fetches the hot packages ({"code":1,"data":[pkg...]}) in the background; unless force, only when none are stored. */
    public void fetchHotPackages(final Context context, boolean force) {
        if (!force && !SpUtil.get(context, "sundry_config", "hot_packages", "").isEmpty()) return;
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                String result = old.com.crashlog.AppListManager.httpRequest(ApiUrls.recommendAppsUrl
                        + "?pkg=" + context.getPackageName(), false, 30000, 30000);
                try {
                    org.json.JSONObject json = new org.json.JSONObject(result);
                    if (json.optInt("code") == 1 && json.optJSONArray("data") != null && json.optJSONArray("data").length() > 0) {
                        SpUtil.put(context, "sundry_config", "hot_packages", CommonDataUtil.joinJsonArray(json.optJSONArray("data")));
                    }
                } catch (Exception e) {
                    android.util.Log.d("RecommendListUtil", "fetchHotPackages: " + e);
                }
            }
        });
    }

    public String[] getRecommendPkgArray(Context context) {
        return getRecommendPkgs(context).toArray(new String[0]);
    }

    /** The black list, with this app and its 32/64-bit companions. */
    public List<String> getBlackPkgs(Context context) {
        List<String> list = new ArrayList<>(Arrays.asList(blackPackages));
        String self = context.getPackageName();
        list.add(self);
        list.add(self + ".b32");
        list.add(self + ".b64");
        return list;
    }
}
