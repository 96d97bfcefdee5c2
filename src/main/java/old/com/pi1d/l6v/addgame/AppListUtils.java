package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import old.com.excelliance.kxqp.ui.InitialData;
import old.com.platform.game.GameHelper;

/**
 * The device's installed-app list for the pickers and the icon cache, and the cache_list.config
 * reader. Between acquire and release the list is read once and shared.
 */
public class AppListUtils {
    private static final Object LOCK = new Object();
    private static int holders;
    private static List<ApplicationInfo> cached;

    public static void acquire(Context context) {
        synchronized (LOCK) {
            holders++;
        }
    }

    public static void release() {
        synchronized (LOCK) {
            if (holders > 0) holders--;
            if (holders == 0) cached = null;
        }
    }

    public static List<ApplicationInfo> getInstalledAppInfos(Context context) {
        synchronized (LOCK) {
            if (holders > 0 && cached != null) return new ArrayList<>(cached);
        }
        List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(0);
        synchronized (LOCK) {
            if (holders > 0) cached = new ArrayList<>(list);
        }
        return list;
    }

    /** The Google service packages the app handles itself (never offered as a separate app). */
    public static boolean isSupported(String pkg) {
        return "com.android.vending".equals(pkg) || Arrays.asList(GameHelper.googleServicePackages).contains(pkg);
    }

    /** The <glist glib gver gvname gname ppath flag/> entries of a cache_list.config. */
    public static ArrayList<CachedAppInfo> loadAppList(Context context, String path) {
        ArrayList<CachedAppInfo> list = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG || !"glist".equals(parser.getName())) continue;
                String glib = parser.getAttributeValue(null, "glib");
                String gname = parser.getAttributeValue(null, "gname");
                if (TextUtils.isEmpty(glib) || TextUtils.isEmpty(gname)) continue;
                list.add(new CachedAppInfo(glib, gname, toInt(parser.getAttributeValue(null, "gver")),
                        parser.getAttributeValue(null, "gvname"), parser.getAttributeValue(null, "ppath"),
                        toInt(parser.getAttributeValue(null, "flag"))));
            }
        } catch (Exception e) {
            // a missing or broken cache gives what was read so far
        }
        return list;
    }

    /** The same entries with the apps already added to a clone space first, order kept otherwise. */
    public static ArrayList<CachedAppInfo> prioritizeKnownApps(Context context, ArrayList<CachedAppInfo> list) {
        Set<String> known = new HashSet<>();
        for (AppInfo info : InitialData.getInstance(context).getAppList()) {
            known.add(info.getAppPackageName());
        }
        ArrayList<CachedAppInfo> first = new ArrayList<>();
        ArrayList<CachedAppInfo> rest = new ArrayList<>();
        for (CachedAppInfo item : list) {
            (known.contains(item.gameLib) ? first : rest).add(item);
        }
        first.addAll(rest);
        return first;
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
