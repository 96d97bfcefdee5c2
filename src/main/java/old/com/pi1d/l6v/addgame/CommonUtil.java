/*
 * Static helpers used across the app: package lookups, a cached process name, date and JSON-list
 * conversion, dialog show and dismiss that swallow exceptions, a tap-rate gate, and small list
 * utilities. Two static fields carry state between calls. processName is filled lazily from /proc
 * by getProcessName. lastClickTime is the single timestamp behind every isRapidRepeat and
 * isRapidTap call, so all callers share one throttle window. The JSON helpers pair up: toJsonArray
 * yields "" for a null or empty list, and fromJsonList turns "" back into an empty list.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

/**
 * 通用工具类
 */
public class CommonUtil {
    /**
     * Written only by getProcessName, through readProcessName; if a read fails it stays empty, so
     * the next call reads again.
     */
    private static String processName;
    /**
     * Time of the last call that isRapidRepeat let through, shared by all callers; zero means none
     * has passed yet.
     */
    private static long lastClickTime;

    /**
     * When the package is not installed this prints the stack trace and returns null, so callers
     * must check for null.
     */
    public static PackageInfo getPackageInfo2(Context context, String pkgname) {
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 获取进程名
     *
     * @return 进程名
     */
    public static String getProcessName() {
        // Only a non-empty name is cached; a null result from a failed read is retried on the next
        // call.
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessName();
        }

        return processName;
    }

    /**
     * 格式化日期
     *
     * @param pattern    格式
     * @param timeMillis 距1970-01-01 00:00:00的毫秒数
     * @return 格式化后的字符串
     */
    public static String formatDate(String pattern, long timeMillis) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // callers; a bad pattern throws IllegalArgumentException to the caller.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * List{@literal <String>}转Json数组字符串，如{@code ["apple", "orange", "app", "pen"]}
     *
     * @param data 字符串数组
     * @return Json数组字符串
     */
    public static String toJsonArray(List<String> data) {
        if (data == null || data.size() == 0) {
            return "";
        }

        return new JSONArray(data).toString();
    }

    /**
     * Json数组串转List{@literal <String>}，如{@code ["apple", "orange", "app", "pen"]}
     *
     * @param jsonArray Json数组字符串
     * @return 字符串数组
     */
    public static List<String> fromJsonList(String jsonArray) {
        if (TextUtils.isEmpty(jsonArray)) {
            // Collections.emptyList() is immutable, so callers cannot add to the returned list.
            return Collections.emptyList();
        }

        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return new Gson().fromJson(jsonArray, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON also yields the immutable empty list instead of throwing.
            return Collections.emptyList();
        }
    }

    // 显示对话框，忽略显示时抛出的异常
    public static void showDialog3(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "showDialog()", e);
        }
    }

    // 刷新频率拦截
    public static boolean isRapidRepeat(int millcSecond) {
        long currTime = System.currentTimeMillis();
        // abs makes a clock moved backwards count as elapsed time rather than as a negative gap.
        long deltaTime = Math.abs(currTime - lastClickTime);
        // Example with 300 ms: after a pass at t=1000, a call at 1200 returns true and leaves
        // lastClickTime unchanged, and a call at 1350 returns false and moves it to 1350; rejected
        // calls never extend the window.
        if (deltaTime < millcSecond) {
            return true;
        }

        lastClickTime = currTime;
        return false;
    }

    // 检测插件是否已安装
    // 根据JarFile文件名进行判断
    public static boolean isPluginInstalled(int userId, String pkgName) {
        PackageInfo info = null;

        try {
            info = BroadcastHelper.getInstance().getPackageInfo(userId, pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            return false;
        }

        // A package counts as installed only when its APK path contains game_res/3rd/jar/; a
        // lookup that throws or returns null counts as not installed.
        return isGameResource(info.applicationInfo.sourceDir);
    }

    // 关闭对话框，忽略关闭时抛出的异常
    public static void dismissDialog3(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "dismissDialog()", e);
        }
    }

    /**
     * 300 ms gate over the same shared timestamp as isRapidRepeat.
     */
    public static boolean isRapidTap() {
        return isRapidRepeat(300);
    }

    // 是否为游戏资源文件
    public static boolean isGameResource(String pathname) {
        if (TextUtils.isEmpty(pathname)) {
            return false;
        }

        return pathname.contains("game_res/3rd/jar/");
    }

    /**
     * List{@literal <String>}转String数组
     *
     * @param data 字符串数组
     * @return String数组
     */
    public static String[] toStringArray(List<String> data) {
        if (data == null || data.size() == 0) {
            return new String[0];
        }

        // A zero-length array lets toArray allocate one of the right size.
        return data.toArray(new String[0]);
    }

    private static String readProcessName() {
        String prociessName = null;

        try {
            // cmdline holds this process's name; trim also strips the trailing NUL, because NUL
            // sorts below space.
            File f = new File("/proc/" + Process.myPid() + "/cmdline");
            BufferedReader fr = new BufferedReader(new FileReader(f));
            prociessName = fr.readLine().trim();
            fr.close();
        } catch (Exception e) {
            // Any failure, including an empty file where readLine returns null, leaves the result
            // null.
            e.printStackTrace();
        }

        return prociessName;
    }

    /**
     * 列表去重
     *
     * @param data 源列表
     * @return 去重后的结果
     */
    public static <T> List<T> distinct(List<T> data) {
        // LinkedHashSet是有序的，而HashSet是无序的
        return new ArrayList<T>(new HashSet<T>(data));
    }

    /**
     * 去除空值元素
     *
     * @param list 原列表
     * @return 去除空元素的结果
     */
    public static <T> List<T> removeNulls(List<T> list) {
        if (list == null || list.size() == 0) {
            return list;
        }

        // Removal goes through the iterator, in place, so the given list must be mutable.
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }

        return list;
    }

    /**
     * 列表排序并返回新的列表
     *
     * @param list 原列表
     * @return 排序后的新列表
     */
    public static List<String> sortedCopy(List<String> list) {
        // Null or empty input comes back as the same object, not a copy.
        if (list == null || list.size() == 0) {
            return list;
        }

        String[] array = toStringArray(list);
        Arrays.sort(array);
        // Arrays.asList is fixed-size, so adding to or removing from the result throws
        // UnsupportedOperationException; the input list stays unsorted.
        return Arrays.asList(array);
    }
}
