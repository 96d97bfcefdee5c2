/*
 * Keeps the set of locked apps as one comma-separated string of package_uid keys, stored in the
 * lock_app preferences under lock_app_package. buildKey forms a key and isLocked scans the string
 * for an exact token. addLockedApp and removeLockedApp rewrite the whole string while holding the
 * lock of the single instance returned by getInstance, and they commit synchronously.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public class LockAppManager {
    private static LockAppManager instance;

    private LockAppManager() {

    }

    private SharedPreferences getPreferences(Context context) {
        // Evaluates to 0 (MODE_PRIVATE) before API 11, and to 4, the value of
        // Context.MODE_MULTI_PROCESS, from API 11 on.
        int mode = 0;
        if (Build.VERSION.SDK_INT < 11) {
            mode = 0 ^ 0;
        } else {
            mode = 0 ^ 4;
        }
        return context.getSharedPreferences("lock_app", mode);
    }

    /**
     * 暴露一个公共的方法用来获取它的实例
     */
    public static LockAppManager getInstance() {
        // Double-checked: the class lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (LockAppManager.class) {
                if (instance == null) {
                    instance = new LockAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty package name. Otherwise package com.example.app with uid 10123
     * gives com.example.app_10123, so the same package under two uids gets two keys.
     */
    public String buildKey(AppInfo applicationInfo) {
        String pkName = applicationInfo.getAppPackageName();
        if (TextUtils.isEmpty(pkName)) {
            return null;
        }
        int uid = applicationInfo.getUid();
        return pkName + "_" + uid;
    }

    // 判断应用是否是加锁的
    public boolean isLocked(Context ctx, AppInfo applicationInfo) {
        String apps = getPreferences(ctx).getString("lock_app_package", "");
        String key = buildKey(applicationInfo);
        if (TextUtils.isEmpty(apps) || key == null) {
            return false;
        }

        String[] pks = apps.split(",");
        if (pks == null || pks.length <= 0) {
            return false;
        }

        // 循环查询对应的包名，如果找到了，则返回
        for (String name : pks) {
            // Whole-token comparison means a_1 is not found in a_10,b_2.
            if (key.equals(name)) {
                return true;
            }
        }

        return false;
    }

    // 保存加锁的应用
    public void addLockedApp(Context ctx, AppInfo appInfo) {
        synchronized (this) {
            String key = buildKey(appInfo);
            if (key == null) {
                return;
            }

            // 判断是否已经加锁
            if (isLocked(ctx, appInfo)) {
                return;
            }

            SharedPreferences share = getPreferences(ctx);
            String data = share.getString("lock_app_package", "");
            // New keys are prepended: adding b_2 when a_1 is stored gives b_2,a_1.
            if (!data.isEmpty()) {
                data = key + "," + data;
            } else {
                data = key;
            }

            share.edit().putString("lock_app_package", data).commit();
        }
    }

    // 移除加锁的应用
    public void removeLockedApp(Context ctx, AppInfo appInfo) {
        synchronized (this) {
            String key = buildKey(appInfo);
            if (key == null) {
                return;
            }

            SharedPreferences share = getPreferences(ctx);
            // An empty stored string splits into one empty token, which the rebuild below skips,
            // so the result stays empty.
            String[] pks = share.getString("lock_app_package", "").split(",");
            if (pks == null || pks.length == 0) {
                return;
            }

            // 查找这个应用，并置空
            for (int i = 0; i < pks.length; i++) {
                // Only the first equal token is blanked; the loop after it drops blanks and
                // rejoins the rest.
                if (pks[i].equals(key)) {
                    pks[i] = "";
                    break;
                }
            }

            StringBuffer sb = new StringBuffer();
            for (String name : pks) {
                if (!name.isEmpty()) {
                    sb.append(name + ",");
                }
            }

            // Cuts the trailing comma: removing a_1 from b_2,a_1,c_3 yields b_2,c_3.
            String result = sb.toString().length() == 0 ? sb.toString()
                    : sb.substring(0, sb.length() - 1);
            share.edit().putString("lock_app_package", result).commit();
        }
    }

}
