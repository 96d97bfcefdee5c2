/*
 * A singleton helper, reached through getIntance, that gathers the platform's game-library
 * utilities. Most members are static: version and channel lookups from shared preferences,
 * manifest meta-data and a build-info map read by reflection; icon drawing (rounded, badge and
 * merged bitmaps) backed by one shared LruCache; shortcut creation and detection through launcher
 * content providers or ShortcutManager; and installs into the virtual space through PlatSdk, with
 * SpUtil flags recording each install that succeeded so it is not repeated. Several methods parse
 * `ps` output to find users and PIDs, and getSdkDataParam packs device details into an encrypted,
 * URL-encoded string. Instance methods read the context field, so init or attach must run first;
 * until then that field is null.
 */
package old.com.platform.game;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.collection.LruCache;
import old.com.excelliance.kxqp.ShortCutActivity;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.ParamBuilder;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.ContentCipher;
import old.com.pi1d.l6v.addgame.AssistantHelper;
import old.com.pi1d.l6v.addgame.GameUtil;
import old.com.pi1d.l6v.addgame.UpdateChecker;
import old.com.pi1d.l6v.addgame.CommonDataUtil;
import old.com.pi1d.l6v.addgame.StatisticsBuilder;
import old.com.pi1d.l6v.addgame.Arm64Utils;
import old.com.pi1d.l6v.addgame.AppListUtils;
import old.com.pi1d.l6v.addgame.SpUtil;
import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台游戏库帮助类
 */
public class GameHelper extends GameUtil {
    /**
     * Candidate packages for addGoogleGames, which installs each one not yet recorded for a uid
     * and also found launchable on the host device.
     */
    public static final String[] googleGamePackages = {"com.google.android.wearable.app", "com.google.android.wearable.app.cn", "com.google.android.play.games",
            "com.android.vending"};
    /**
     * Indexed together with sharePackages: entry i is the login activity that isLoginSdkLaunchable
     * looks for in a game, and sharePackages[i] is the client app imported when it is found. The
     * last entry starts with a dot because it is appended to the game's own package name.
     */
    public static final String[] loginActivities = {"com.facebook.FacebookActivity", "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity", ".wxapi.WXEntryActivity"};
    /**
     * Client packages in the same order as loginActivities; checkAndImportLoginSdk reads them by
     * the same index.
     */
    public static final String[] sharePackages = {"com.facebook.katana", "com.twitter.android", "com.evernote", "com.tencent.mm"};
    /**
     * Holds exactly the sharePackages entries followed by the googleGamePackages entries, in that
     * order.
     */
    public static final String[] allSdkPackages = {"com.facebook.katana", "com.twitter.android", "com.evernote", "com.tencent.mm", "com.google.android.wearable.app",
            "com.google.android.wearable.app.cn", "com.google.android.play.games", "com.android.vending"};
    /**
     * Iterated by checkGmsSdkStatus, which installs or uninstalls each of these packages in a
     * given uid's space.
     */
    public static final String[] googleServicePackages = {"com.google.android.gsf", "com.google.android.gms", "com.google.android.gsf.login", "com.google.android.backuptransport", "com.google.android.backup",
            "com.google.android.gms.policy_sidecar_o", "com.google.android.instantapps.supervisor"};
    public static Map<String, Bitmap> bitmapMap = new HashMap<>();
    /**
     * Created lazily by whichever of createBadgeBitmap or getCachedIcon runs first, and shared by
     * both. Badge keys are the count as a string ("7") and icon keys are "<package>_<uid>", so the
     * two kinds of key cannot collide unless a package name is all digits.
     */
    public static LruCache<String, Bitmap> bitmapCache;//<appPackageName_uid,Bitmap>
    /**
     * Process-wide switch set through setEnabled and read through isEnabled; nothing else in this
     * class reads it.
     */
    private static boolean enabled = false;
    /**
     * Stays null until loadBuildInfo's reflective call succeeds; every getter that reads it falls
     * back to a default while it is null.
     */
    private static Map<String, String> buildInfos;//编译配置信息，通过反射读取原包类得到的
    /**
     * Maps a provider permission to the authorities of every installed provider that declares it.
     * getAuthoritiesForPermission fills it on its first lookup and rescans only while it is empty.
     */
    private static Map<String, List<String>> authorityMap = new HashMap<>();
    /**
     * Created on the first setMarked call with a non-null key; it holds only true entries because
     * unmarking removes the key.
     */
    private static Map<String, Boolean> markedKeys = null;
    /**
     * Filled on the first getIntance call and never replaced afterwards.
     */
    public static GameHelper instance;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private boolean initialized = false;
    private ShortCutActivity shortCutActivity = null;
    private AppListManager configManager;
    /**
     * Application context stored by init; getContext, getCustomType, mergeIcons, addShortCut and
     * the other instance methods read it, and it is null until init runs.
     */
    private Context context = null;
    private String cacheKey = null;
    private String cacheDir = null;

    /**
     * Private so instances come only from getIntance; the context stays null here until init is
     * called.
     */
    private GameHelper() {
        configManager = AppListManager.getInstance();
    }

    /**
     * Returns 0 when the package is not installed or any lookup fails, so 0 cannot be told apart
     * from a real version code of 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Free bytes on the partition holding the file. At API 8 and below it multiplies available
     * blocks by block size, e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000; later
     * versions switch a file to its parent directory and ask File.getFreeSpace.
     */
    public static long getFreeSpace3(File file) {
        if (Build.VERSION.SDK_INT <= 8) {
            int Flag = 4 ^ 5;
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            return statFs.getAvailableBlocks() * blockSize;
        }
        if (!file.isDirectory()) {
            file = file.getParentFile();
        }
        return file.getFreeSpace();
    }

    /**
     * Same calculation as getFreeSpace3, but it takes a path string and builds the File only for
     * the API 9+ branch.
     */
    public static long getFreeSpace2(String path) {
        if (Build.VERSION.SDK_INT <= 8) {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            return statFs.getAvailableBlocks() * blockSize;
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            file = file.getParentFile();
        }
        return file.getFreeSpace();
    }

    /**
     * Draws a new icon-sized transparent bitmap holding a filled circle in the top-right corner
     * with the count written inside it; the bitmap argument is not drawn. Results are cached under
     * the count as a string, so every caller with the same count gets the same Bitmap object and
     * must not recycle or change it.
     */
    @SuppressWarnings("unchecked")
    public static Bitmap createBadgeBitmap(Bitmap bitmap, int count, Context context) {
        if (bitmapCache == null) {
            // Cache capacity is measured in kilobytes: one eighth of the maximum heap, e.g. a 256
            // MB heap gives 262,144 KB and a 32,768 KB budget. sizeOfBitmap also returns
            // kilobytes, so the units agree.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
            bitmapCache = new LruCache(maxMemory / 8) {
                // Cost of one entry in KB: a 72×72 ARGB_8888 bitmap has 288 row bytes, so 288 × 72
                // / 1024 = 20 KB.
                protected int sizeOfBitmap(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight() / 1024;
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                // The cache is built as a raw LruCache, so these Object-typed overrides are the
                // ones it calls; they cast and forward to the typed helpers above.
                @Override
                protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                    onEntryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
                }

                @Override
                protected int sizeOf(Object key, Object value) {
                    return sizeOfBitmap((String) key, (Bitmap) value);
                }
            };
        }

        // A cached badge for this count is returned at once, so the drawing below runs only once
        // per distinct count until the entry is evicted.
        Bitmap cached = bitmapCache.get(String.valueOf(count));
        if (cached != null) {
            return cached;
        }
        // Falls back to 72 pixels if the system icon-size dimension cannot be read.
        int iconSize = 72;
        try {
            iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        } catch (Exception e) {
        }

        Bitmap badge = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Geometry is worked out on a 432-unit scale, and the radius uses integer division. For
        // iconSize 72: scaledSize 4608, radius 4608/432 = 10 (10.67 truncated), margin 4.0,
        // centerY 14, so the circle is centred at x = 72 − 10 − 4 = 58.
        int scaledSize = iconSize * 64;
        float radius = scaledSize / 432;
        float margin = scaledSize * 0.375F / 432.0F;
        Paint badgePaint = new Paint(257);
        badgePaint.setColor(-65536);
        badgePaint.setStyle(Paint.Style.FILL);
        float width = iconSize;
        float centerY = margin + radius;
        canvas.drawCircle(width - radius - margin, centerY, radius, badgePaint);
        badgePaint.setColor(-1);
        float textSize = radius * 3.0F / 2.0F;
        float halfRadius = radius / 2.0F;
        String text = String.valueOf(count);
        float textY;
        float textX;
        // Text shrinks as digits are added. For a single digit with radius 10: textSize 15, textY
        // 14 + 5 = 19, textX 10×2/5 + 14 = 18, so the text starts at x = 72 − 18 = 54. Counts of
        // 1000 or more show "..." instead of the number.
        if (count < 10) {
            textY = centerY + halfRadius;
            textX = radius * 2.0F / 5.0F + centerY;
        } else if (count < 100) {
            textSize = 6.0F * radius / 5.0F;
            textX = 7.0F * radius / 10.0F + centerY;
            textY = centerY + radius * 2.0F / 5.0F;
        } else if (count < 1000) {
            textSize = 9.0F * radius / 10.0F;
            textY = centerY + radius * 1.0F / 3.0F;
            textX = 4.0F * radius / 5.0F + centerY;
        } else {
            text = "...";
            textX = centerY + 6.0F * radius / 10.0F;
            textY = centerY + radius * 2.0F / 10.0F;
        }

        badgePaint.setTextSize(textSize);
        badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(text, width - textX, textY, badgePaint);
        // Caching happens only after drawing is complete, so a partly drawn badge is never stored.
        bitmapCache.put(String.valueOf(count), badge);
        return badge;
    }

    /**
     * Returns the rounded icon for a drawable, cached under "<packageName>_<uid>". A cached entry
     * wins over the drawable passed in, so a changed icon for the same package and uid is not
     * redrawn until the entry is evicted. A null drawable returns null before the cache is
     * touched.
     */
    @SuppressWarnings("unchecked")
    public static Bitmap getCachedIcon(Drawable drawable, String packageName, int uid) {
        if (drawable == null) {
            return null;
        }
        // Same lazy cache set-up as createBadgeBitmap; whichever of the two methods runs first
        // creates the shared instance.
        if (bitmapCache == null) {
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
            bitmapCache = new LruCache(maxMemory / 8) {
                protected int sizeOfBitmap(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight() / 1024;
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                @Override
                protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                    onEntryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
                }

                @Override
                protected int sizeOf(Object key, Object value) {
                    return sizeOfBitmap((String) key, (Bitmap) value);
                }
            };
        }

        // The cache lookup is skipped when packageName is null, so such calls always redraw the
        // icon.
        if (packageName != null) {
            int Flag = 0 & 5;
            Bitmap cached = bitmapCache.get(packageName + "_" + uid);
            if (cached != null) {
                return cached;
            }
        }

        // The new icon is stored whether or not a package name was given; a null name produces the
        // key "null_<uid>".
        Bitmap bitmap = createRoundedIcon(drawable);
        bitmapCache.put(packageName + "_" + uid, bitmap);
        return bitmap;
    }

    /**
     * Null in gives null out; any other drawable is flattened by drawableToBitmap and wrapped in a
     * new BitmapDrawable.
     */
    public static BitmapDrawable toBitmapDrawable(Drawable drawable) {
        return drawable != null ? new BitmapDrawable(drawableToBitmap(drawable)) : null;
    }

    /**
     * Picks the higher of the version stored in the "platform" preferences and the manifest
     * meta-data value, saving it through saveVersion when the meta-data value wins. Stored "3"
     * with meta-data 5 returns "5" and writes it back; a stored value of 0 or less is replaced
     * outright by the meta-data value, which is -1 when the key is missing. If the stored text is
     * not a number, the exception is caught and that raw text is returned.
     */
    public static String getCurrentVersion(Context context, String key, String prefKey, String metaKey) {
        Log.v("GameUtil", "getCurrentVersionByKey : " + key + "\t" + prefKey + "\t" + metaKey);
        String currentVersion = "-1";
        try {
            int mode;
            // The preferences mode is chosen by SDK level; saveVersion and hasShortcutRecord use
            // the same choice, so all three open the file the same way.
            if (Build.VERSION.SDK_INT < 11) {
                mode = 0;
            } else {
                mode = 4;
            }
            currentVersion = context.getSharedPreferences("platform", mode).getString(prefKey, "-1");
            if (Integer.parseInt(currentVersion) > 0) {
                int metaVersion = getMetaDataInt(context, metaKey);
                if (Integer.parseInt(currentVersion) < metaVersion) {
                    currentVersion = String.valueOf(metaVersion);
                    saveVersion(context, currentVersion, key);
                }
                return currentVersion;
            }
            // This branch runs when no positive version is stored yet; the meta-data value is
            // persisted even when it is -1.
            currentVersion = String.valueOf(getMetaDataInt(context, metaKey));
            saveVersion(context, currentVersion, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    /**
     * Reinstalls every app in one group into the virtual space when needed. Arm64 apps always
     * qualify. Other apps qualify only when the assistant is installed and they are not
     * whitelisted. The SpUtil flag "install_<pkg>_<uid>" in "pkg_list_for_b64" is set only after a
     * successful install, so failed installs are retried on the next call. The str argument is
     * only logged.
     */
    public static void reinstallAppsIfNeeded(final Context context, final int groupId, final String str) {
        Log.d("GameUtil", "checkNeedReInstallApp: " + groupId + ", " + str);
        ArrayList<AppInfo> appList = InitialData.getInstance(context).getAppList(-1, groupId);
        // A null list means nothing to check; an empty list simply skips the loop.
        if (appList == null) {
            return;
        }
        for (AppInfo appInfo : appList) {
            boolean isArm64 = CommonDataUtil.isArm64(context, appInfo.getAppPackageName());
            Log.d("GameUtil", "checkNeedReInstallApp: " + isArm64 + ", " + str + ", " + appInfo.getAppPackageName());
            boolean needReInstall;
            if (!isArm64) {
                needReInstall = AssistantHelper.isInstalled(context);
                //判断当前App是否在白名单
                if (Arm64Utils.isInWhiteList(context, appInfo.getAppPackageName())) {
                    needReInstall = false;
                }
            } else {
                needReInstall = true;
            }
            Log.d("GameUtil", "onResult: needReInstall = " + needReInstall + ", " + appInfo.getAppPackageName());
            // Skips apps already flagged as reinstalled for this uid, so each package and uid pair
            // is installed at most once successfully.
            if (needReInstall && !SpUtil.get(context, "pkg_list_for_b64", "install_" + appInfo.getAppPackageName() + "_" + appInfo.getUid(), false)) {
                PlatSdk platSdk = PlatSdk.getInstance();
                String apkPath = CommonDataUtil.getInstalledApkPath(context, appInfo.getAppPackageName());
                int uid = appInfo.getUid();
                int Flag = 3 >> 1 >> 3;
                boolean ret = platSdk.installGameChecked(context, apkPath, false, uid, true);
                Log.d("GameUtil", "checkEnvironmentForLoginSdk: ret = " + ret);
                if (ret) {
                    SpUtil.put(context, "pkg_list_for_b64", "install_" + appInfo.getAppPackageName() + "_" + appInfo.getUid(), true);
                }
            }
        }
    }

    /**
     * 缓存选定平台版本
     */
    public static void saveVersion(Context context, String result, String xmlKey) {
        // Writes under "current_<xmlKey>_version". getVersionByKey reads that same key as prefKey,
        // so the read and write paths line up. commit() writes synchronously before returning.
        int Flag = 4 << 4;
        Log.v("GameUtil", "saveVersionToFileByKey  xml_key :" + xmlKey + "  result:" + result);
        context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit()
                .putString("current_" + xmlKey + "_version", result).commit();
    }

    /**
     * Reflectively calls the static GameUtilBuild.getAllInfos(Context) from the app's class loader
     * and keeps the returned map. It runs only when nothing is cached or reload is true. Any
     * exception or missing class is swallowed and leaves the previous map, or null, in place.
     */
    @SuppressWarnings("unchecked")
    public static void loadBuildInfo(Context context, boolean reload) {
        if (buildInfos == null || reload) {
            try {
                // Passing false to Class.forName defers the class's static initialisation until
                // the method is invoked.
                Method method = Class.forName("old.com.excelliance.kxqp.GameUtilBuild", false, context.getApplicationContext().getClassLoader())
                        .getDeclaredMethod("getAllInfos", Context.class);
                method.setAccessible(true);
                int Flag = 5 & 0;
                buildInfos = (Map) method.invoke(null, context);
            } catch (Exception | NoClassDefFoundError e) {
            }
        }
    }

    /**
     * Writes the bitmap as a PNG, creating parent folders first. A null bitmap, null path or empty
     * path does nothing, and write errors are swallowed, so callers get no sign of failure.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null && path != null) {
            if (path.length() == 0) {
                int Flag = 4 & 6;
                return;
            }

            File file = new File(path);
            // Parent folders are created unless the path already exists as a directory; in that
            // case opening the stream fails and the catch below absorbs it.
            if (!file.exists() || !file.isDirectory()) {
                file.getParentFile().mkdirs();
            }

            try {
                OutputStream stream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null key is ignored. Passing false removes the key instead of storing false, so isMarked
     * treats "never marked" and "unmarked" the same way.
     */
    public static void setMarked(String key, boolean marked) {
        if (key != null) {
            if (markedKeys == null) {
                markedKeys = new HashMap<>();
            }

            if (marked) {
                markedKeys.put(key, true);
            } else {
                markedKeys.remove(key);
            }
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Resolves an explicit component for packageName/activityName through PackageManager.
     * Resolution errors are printed and count as "not found". One hard-coded package and activity
     * pair is always reported as present, even when it does not resolve. Any null argument returns
     * false without logging.
     */
    public static boolean activityExists(Context context, String packageName, String activityName, boolean flag) {
        boolean exists = false;
        if (context != null && packageName != null && activityName != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, activityName));
                if (packageManager.resolveActivity(intent, 0) != null) {
                    exists = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("com.instagram.android".equals(packageName) && "com.facebook.FacebookActivity".equals(activityName)) {
                exists = true;
            }

            Log.d("GameUtil", "activityExists: " + exists + ", " + packageName + ", " + activityName);
            return exists;
        }
        return false;
    }

    /**
     * Same as the three-argument form with useCache set to true.
     */
    public static boolean installApp(Context context, AppInfo appInfo) {
        return installApp(context, appInfo, true);
    }

    /**
     * Installs the app's installed APK into its uid space through PlatSdk.installAppCache. Then,
     * once per package and uid, it pre-starts the app and records "<pkg>_preStart_<uid>" only if
     * preStartApp succeeded. The return value reflects the install alone; canPreStart is only
     * logged.
     */
    public static boolean installApp(Context context, AppInfo appInfo, boolean useCache) {
        if (appInfo == null) {
            return false;
        }
        boolean installed = PlatSdk.getInstance().installAppCache(context, CommonDataUtil.getInstalledApkPath(context, appInfo.getAppPackageName()), false, appInfo.getUid(), true, useCache);
        if (!SpUtil.get(context, "pkg_list_for_b64", appInfo.getAppPackageName() + "_preStart_" + appInfo.getUid(), false)) {
            boolean canPreStart = AppListManager.isBlockedPackage(appInfo.getAppPackageName(), context);
            PlatSdk platSdk = PlatSdk.getInstance();
            String appPackageName = appInfo.getAppPackageName();
            int Flag = 0 ^ 3;
            boolean preStarted = platSdk.preStartApp(context, CommonDataUtil.getInstalledApkPath(context, appPackageName), appInfo.getAppPackageName(), appInfo.getUid());
            Log.d("GameUtil", "run: canPreStart = " + canPreStart + ", " + appInfo.getAppPackageName() + ", " + preStarted);
            if (preStarted) {
                SpUtil.put(context, "pkg_list_for_b64", appInfo.getAppPackageName() + "_preStart_" + appInfo.getUid(), true);
            }
        }

        return installed;
    }

    /**
     * Parses an APK file that need not be installed; returns null if the PackageManager call
     * throws or cannot parse the file.
     */
    public static PackageInfo getArchiveInfo(Context context, String archivePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageArchiveInfo(archivePath, 1);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * Scales the drawable's bitmap to three times its size, paints an opaque rounded rectangle
     * with corner radius width/5, then draws the scaled bitmap with SRC_IN so only pixels inside
     * the rounded shape remain. A 48×48 icon becomes a 144×144 bitmap with corner radius 28
     * (144/5, truncated).
     */
    public static Bitmap createRoundedIcon(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap source = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        matrix.postScale(3.0F, 3.0F);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int width = source.getWidth() * 3;
        int height = source.getHeight() * 3;
        // Negative sizes return null rather than reaching Bitmap.createBitmap.
        if (width >= 0 && height >= 0) {
            Rect rect = new Rect(0, 0, width, height);
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            int Flag = 4 ^ 1;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-16777216);
            Flag = 2 ^ 4 | 1;
            RectF rectF = new RectF(new Rect(0, 0, width, height));
            float cornerRadius = width / 5;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaled, new Rect(0, 0, width, height), rect, paint);
            return output;
        }
        return null;
    }

    /**
     * 删除一个文件
     */
    public static void deleteFile(File file) {
        CommonDataUtil.deleteAll(file);
    }

    /**
     * 判断登录sdk对应的Activity是否存在，且其应用可启动
     */
    public static boolean isLoginSdkLaunchable(Context context, String gameLib, int index) {
        // Checks whether gameLib declares the login activity at this index and whether the
        // matching client app has a launch intent. A missing activity returns false straight away.
        // For index 0, a second package is tried when the first has no launch intent. An index
        // outside 0–3 returns false.
        Intent intent = null;
        boolean launchable = false;
        switch (index) {
            case 0: {
                boolean activityExist = activityExists(context, gameLib, loginActivities[index], false);
                if (activityExist) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                    } catch (Exception e) {
                    }
                    if (intent == null) {
                        try {
                            intent = packageManager.getLaunchIntentForPackage("com.facebook.orca");
                        } catch (Exception e) {
                        }
                    }
                    if (intent != null) {
                        launchable = true;
                    }
                    break;
                }
                launchable = activityExist;
                break;
            }
            case 1: {
                boolean activityExist = activityExists(context, gameLib, loginActivities[index], false);
                if (activityExist) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        intent = packageManager.getLaunchIntentForPackage("com.twitter.android");
                    } catch (Exception e) {
                    }
                    if (intent != null) {
                        launchable = true;
                    }
                    break;
                }
                launchable = activityExist;
                break;
            }
            case 2: {
                boolean activityExist = activityExists(context, gameLib, loginActivities[index], false);
                if (activityExist) {
                    int Flag = 7 >> 0;
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        intent = packageManager.getLaunchIntentForPackage("com.evernote");
                    } catch (Exception e) {
                    }
                    if (intent != null) {
                        launchable = true;
                    }
                    break;
                }
                launchable = activityExist;
                break;
            }
            case 3: {
                // The last login activity name is relative, so it is prefixed with the game's
                // package, e.g. "com.example.game" + ".wxapi.WXEntryActivity".
                boolean activityExist = activityExists(context, gameLib, gameLib + loginActivities[index], false);
                if (activityExist) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    } catch (Exception e) {
                    }
                    if (intent != null) {
                        launchable = true;
                        int Flag = 4 ^ 0;
                    }
                    break;
                }
                launchable = activityExist;
                break;
            }
            default:
                break;
        }
        return launchable;
    }

    /**
     * Reads the map through a local copy; a null key or a map never created by setMarked returns
     * false.
     */
    public static boolean isMarked(String key) {
        Map<String, Boolean> marked = markedKeys;
        if (marked != null && key != null) {
            Boolean value = marked.get(key);
            int Flag = 3 | 4;
            return value != null && value.booleanValue();
        }
        return false;
    }

    /**
     * Uses the cached build info (no reload) and parses "apkmainch", giving 0 when no build info
     * could be loaded.
     */
    public static int getApkMainChannel(Context context) {
        loadBuildInfo(context, false);
        return Integer.parseInt(buildInfos != null ? buildInfos.get("apkmainch") : "0");
    }

    /**
     * Reads the first line of /proc/meminfo, splits it on whitespace and parses the second token,
     * so "MemTotal:  3809812 kB" yields 3809812 (kilobytes). Any failure returns 0.
     */
    public static long getMemTotal() {
        long memTotal = 0L;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            memTotal = Long.valueOf(reader.readLine().split("\\s+")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return memTotal;
    }

    /**
     * 获取此APk图标
     */
    public static Drawable loadApkIcon(Context context, String sourceDir) {
        // Loads the icon of an APK file that need not be installed.
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = getArchiveInfo(context, sourceDir);
        if (pkgInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        // Pointing sourceDir and publicSourceDir at the archive makes PackageManager load the icon
        // from that file's resources.
        if (Build.VERSION.SDK_INT >= 8) {
            appInfo.sourceDir = sourceDir;
            appInfo.publicSourceDir = sourceDir;
        }
        return pm.getApplicationIcon(appInfo);
    }

    /**
     * Imports a package into a uid's space unless its plugin marker file already exists: for uid 2
     * the marker is ".../gameplugins/2/<pkg>/PluginInfo", and for uid 0 the uid folder is left
     * out. Null context or package does nothing.
     */
    private void addAppInternal(Context context, String packageName, int uid) {
        if (context != null && packageName != null) {
            boolean exists = new File("/data/data/" + context.getPackageName() + "/gameplugins/"
                    + (uid > 0 ? uid + "/" : "") + packageName + "/PluginInfo").exists();
            Log.d("GameUtil", "addAppInternal: exits = " + exists + ", " + packageName + ", " + uid);
            if (!exists) {
                String apkPath = getApkPathForPackage(context, packageName);
                PlatSdk.getInstance().installGameToSpace(context, apkPath, false, uid);
            }
        }
    }

    /**
     * Like getApkMainChannel but for the "apksubch" entry; no build info gives "0", which parses
     * to 0.
     */
    public static int getApkSubChannel(Context context) {
        String channel = "0";
        loadBuildInfo(context, false);
        if (buildInfos != null) {
            int Flag = 4 ^ 4;
            channel = buildInfos.get("apksubch");
        }
        return Integer.parseInt(channel);
    }

    /**
     * Reads the label of an APK file through the same sourceDir redirection as loadApkIcon;
     * returns null if the archive cannot be parsed.
     */
    public static String getAppLabel(Context context, String sourceDir) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = getArchiveInfo(context, sourceDir);
        if (packageInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        if (Build.VERSION.SDK_INT >= 8) {
            appInfo.sourceDir = sourceDir;
            appInfo.publicSourceDir = sourceDir;
        }
        return appInfo.loadLabel(packageManager).toString();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered onto a new
     * ARGB_8888 bitmap at its intrinsic size. Drawables that report a negative intrinsic size,
     * meaning they have none, return null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width >= 0 && height >= 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * 读取编译文件
     */
    public static int getOtaVersion(Context context) {
        // Unlike the channel getters, this reloads the build info on every call before reading
        // "otaver".
        loadBuildInfo(context, true);
        return Integer.parseInt(buildInfos != null ? buildInfos.get("otaver") : "0");
    }

    /**
     * Version code of an APK file; returns 0 when the archive cannot be parsed.
     */
    public static int getPackageVersion(Context context, String archivePath) {
        context.getPackageManager();
        PackageInfo packageInfo = getArchiveInfo(context, archivePath);
        if (packageInfo == null) {
            int Flag = 6 ^ 0;
            return 0;
        }
        return packageInfo.versionCode;
    }

    /**
     * Version code of this app itself; returns 0 if the lookup throws.
     */
    public static int getAppVersionCode(Context context) {
        int vn = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int Flag = 0 & 2;
            String result = packageInfo.versionName;
            vn = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return vn;
    }

    /**
     * Non-numeric input comes back unchanged ("abc" → "abc" because the parse fails and id becomes
     * 0), as does "0". A numeric id that matches none of the four drawables gives "0".
     */
    public static String getCustomType(String value) {
        int id;
        try {
            id = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            id = 0;
        }

        if (id == 0) {
            return value;
        }
        int Flag = 6 & 6;
        // The id of one of these drawables maps to its name. Needs init first, as it reads the
        // context.
        Context context = getIntance().getContext();
        for (String name : new String[]{"custom_photo", "custom_edit", "custom_game", "custom_calendar"}) {
            if (id == context.getResources().getIdentifier(name, "drawable", context.getPackageName())) {
                return name;
            }
        }
        return "0";
    }

    /**
     * Looks for a launcher favourite whose title equals the given title and whose intent text
     * contains the "lbExtra" marker. It tries the standard launcher permissions first, then the
     * vendor list in getLauncherAuthorities. Without any authority it falls back to
     * hasShortcutRecord, which records the title when it is absent. It also falls back there only
     * when every authority query threw.
     */
    public static boolean isShortcutAdded(Context context, String title) {
        Log.d("GameUtil", "isAddShortCut enter");
        ContentResolver contentResolver = context.getContentResolver();
        List<String> authorities = getAuthoritiesForPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = getAuthoritiesForPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getLauncherAuthorities(context);
        }
        if (authorities == null) {
            Log.d("GameUtil", "isAddShortCut no authority");
            return hasShortcutRecord(context, title);
        }
        Log.d("GameUtil", "isAddShortCut authority:" + authorities);
        int size = authorities.size();
        for (String authority : authorities) {
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            int Flag = 3 << 0;
            try {
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String itemTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String itemIntent = cursor.getString(cursor.getColumnIndex("intent"));
                        String message = "isAddShortCut title=" + itemTitle + "|intent=" + itemIntent;
                        // addShortCut puts "lbExtra" into the launch intent's extras, so it
                        // appears in the stored intent text. indexOf > 0 also rejects a match at
                        // position 0.
                        if (itemTitle != null && itemIntent != null && itemTitle.equals(title) && itemIntent.indexOf("lbExtra") > 0) {
                            Log.d("GameUtil", "isAddShortCut found our shortcut");
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                size--;
                Log.d("GameUtil", "isAddShortCut Exception:" + size);
            }
        }
        // Each failed query lowers size. With two authorities and one failure, size ends at 1 and
        // the result is false; the stored record is consulted only when all queries failed.
        return size <= 0 && hasShortcutRecord(context, title);
    }

    /**
     * Lazy singleton creation.
     */
    public static GameHelper getIntance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    /**
     * 获取快捷方式是否已创建
     *
     * @return 0 已创建，2 未找到，1 无法查询或无固定快捷方式
     */
    public static int getShortcutStatus(Context context, String appName) {
        // Status codes follow the Javadoc above. On API 26+ it scans the pinned shortcuts that
        // ShortcutManager returns for this app, matching the label and checking the shortcut's
        // activity package. An empty list gives 1.
        Log.d("GameUtil", "shortcutStatus enter");
        if (Build.VERSION.SDK_INT >= 26) {
            List<ShortcutInfo> pinnedShortcuts = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            if (pinnedShortcuts.size() < 1) {
                return 1;
            }

            for (int index = 0; index < pinnedShortcuts.size(); index++) {
                Log.d("GameUtil", "shortcutStatus: shortcut" + index + "  " + pinnedShortcuts.get(index).getShortLabel());
                if (pinnedShortcuts.get(index).getShortLabel().toString().equals(appName) &&
                        context.getPackageName().equals(pinnedShortcuts.get(index).getActivity().getPackageName())) { //判断快捷方式是否本应用发送出的
                    return 0;
                }
            }
            // No pinned shortcut matched the label and package, so the shortcut is treated as
            // missing.
            return 2;
        }

        // Below API 26 the same authority chain as isShortcutAdded is used.
        ContentResolver contentResolver = context.getContentResolver();
        List<String> authorities = getAuthoritiesForPermission(context, "com.android.launcher.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = getAuthoritiesForPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = getLauncherAuthorities(context);
        }
        if (authorities == null) {
            Log.d("GameUtil", "shortcutStatus no authority");
            return 1;
        }
        Log.d("GameUtil", "shortcutStatus authority:" + authorities);
        int size = authorities.size();
        Iterator<String> iterator = authorities.iterator();
        while (iterator.hasNext()) {
            Uri uri = Uri.parse("content://" + iterator.next() + "/favorites?notify=true");
            try {
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String itemTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String itemIntent = cursor.getString(cursor.getColumnIndex("intent"));
                        String message = "shortcutStatus title=" + itemTitle + "|intent=" + itemIntent;
                        if (itemTitle != null && itemIntent != null && itemTitle.equals(appName)) {
                            int Flag = 5 >> 4;
                            if (itemIntent.indexOf("lbExtra") > 0) {
                                Log.d("GameUtil", "shortcutStatus found our shortcut");
                                return 0;
                            }
                        }
                    }
                    // The first authority that returns a cursor decides the result: a match
                    // returns 0, otherwise 2. A null cursor or a thrown exception moves on to the
                    // next authority.
                    return 2;
                }
            } catch (Exception e) {
                Log.d("GameUtil", "shortcutStatus Exception:" + size);
                int Flag = 0 & 5;
            }
        }
        // Reached only when every authority gave a null cursor or threw.
        return 1;
    }

    /**
     * With external storage mounted the result is "<external dir>/.<folder>/", e.g.
     * "/storage/emulated/0/.games/" for folder "games"; otherwise it is "/data/data/<package>/".
     * Both forms end with a slash, so callers append relative paths directly.
     */
    public static String getGameFolder(Context context) {
        String packageName = context.getPackageName();
        AppListManager config = AppListManager.getInstance();
        String folderName = config.getPackageFolderName();
        // An empty folder name means AppListManager has not been initialised yet, so it is
        // initialised here and read again.
        if (folderName.length() == 0) {
            config.initContext(context);
            int Flag = 3 ^ 4;
            folderName = config.getPackageFolderName();
        }

        return Environment.getExternalStorageState().equals("mounted") ? Environment.getExternalStorageDirectory().toString() + "/." + folderName + "/" : "/data/data/" + packageName + "/";
    }

    /**
     * 是否已记录创建过该快捷方式，未记录时写入当前时间
     */
    public static boolean hasShortcutRecord(Context context, String appName) {
        SharedPreferences preferences = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        long recordTime = preferences.getLong("shortcut" + appName, 0L);
        long now = System.currentTimeMillis();
        if (recordTime != 0L) {
            return true;
        }
        preferences.edit().putLong("shortcut" + appName, now).commit();
        int Flag = 4 << 2;
        return false;
    }

    /**
     * Returns -1 for an empty path or a missing file. Returns 0 if the archive cannot be parsed,
     * because the resulting NullPointerException is caught.
     */
    public static int getArchiveVersion(Context context, String archivePath) {
        if (TextUtils.isEmpty(archivePath)) {
            return -1;
        }
        if (!new File(archivePath).exists()) {
            return -1;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageArchiveInfo(archivePath, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 从AndroidManifest的meta-data读取整型配置
     */
    public static int getMetaDataInt(Context context, String key) {
        int value = -1;
        try {
            value = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.getInt(key, -1);
        } catch (Exception e) {
            Log.d("GameUtil", key + " e:" + e);
        }
        return value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断此应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * Returns true for any arguments.
     */
    public boolean checkAvailable(String packageName, Context context) {
        return true;
    }

    /**
     * Same test as isPackageInstalled but through getApplicationInfo, and it logs the failure
     * instead of staying silent.
     */
    public static boolean isAppInstalled(Context context, String pkName) {
        try {
            if (context.getPackageManager().getApplicationInfo(pkName, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GameUtil", "checkInstalled: " + e.getMessage());
        } catch (Exception e) {
            Log.e("GameUtil", "checkInstalled: " + e.getMessage());
        }
        return false;
    }

    /**
     * 判断游戏或者App是否支持当前设备平台
     */
    public static boolean canUseApp(Context context, String packageName) {
        if (!Arm64Utils.isAbiSupported(context, packageName)) {
            return !AssistantHelper.isInstalled(context);
        }
        return false;
    }

    /**
     * 获取当前之前的前台activity
     */
    public static String[] getForegroundApp(Context context) {
        String[] packageAndClass = new String[2];
        int sdkInt = Build.VERSION.SDK_INT;
        int Flag = 4 >> 0;
        // Before API 21 this is the second most recent running task.
        if (sdkInt < 21) {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(2);
            if (runningTasks != null && !runningTasks.isEmpty() && runningTasks.size() > 1) {
                packageAndClass[0] = runningTasks.get(1).topActivity.getPackageName();
                ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(1);
                Flag = 7 << 2;
                packageAndClass[1] = taskInfo.topActivity.getClassName();
            }
        } else {
            // From API 21 it walks the last 10 seconds of usage events. Each time the package
            // changes, the previous event's package and class are kept. Events A, A, B give A; A,
            // B, A give B.
            long currentTimeMillis = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            String[] previous = new String[2];
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents queryEvents = usageStatsManager.queryEvents(currentTimeMillis - 10000L, currentTimeMillis);
            while (queryEvents.hasNextEvent()) {
                queryEvents.getNextEvent(event);
                if (previous[0] != null && previous[1] != null) {
                    Flag = 1 << 5;
                    if (!previous[0].equals(event.getPackageName())) {
                        packageAndClass[0] = previous[0];
                        packageAndClass[1] = previous[1];
                    }
                }
                previous[0] = event.getPackageName();
                previous[1] = event.getClassName();
            }
        }
        return packageAndClass;
    }

    /**
     * Counts .apk files in the folder of the package's sourceDir; more than one (e.g. base.apk
     * plus a split) means a split install. A failed lookup returns false.
     */
    public static boolean isMultiApk(Context context, String packageName) {
        boolean multiApk = true;
        try {
            File apkFile = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            File[] files = apkFile.getParentFile().listFiles();
            int Flag = 3 << 6;
            int apkCount = 0;
            for (int index = 0; index < files.length; index++) {
                if (files[index].getAbsolutePath().endsWith(".apk")) {
                    int Flag1 = 7 | 4;
                    apkCount++;
                }
            }

            File parentFile = null;
            if (apkCount > 1) {
                parentFile = apkFile.getParentFile();
            } else {
                multiApk = false;
            }

            Log.d("GameUtil", "isMultiApk: files length = " + files.length + ", " + multiApk + ", " + (parentFile != null ? parentFile.getAbsolutePath() : ""));
        } catch (Exception e) {
            Log.d("GameUtil", "isMultiApk getApplicationInfo NameNotFound");
            e.printStackTrace();
            multiApk = false;
        }
        return multiApk;
    }

    /**
     * Returns {package, class} of the current foreground activity, or nulls if nothing is found.
     */
    public static String[] getTopActivity(Context context) {
        String[] result = new String[2];
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                result[0] = runningTasks.get(0).topActivity.getPackageName();
                result[1] = runningTasks.get(0).topActivity.getClassName();
            }
        } else {
            // The last matching usage event within the past 10 seconds wins, because each match
            // overwrites the result.
            long now = System.currentTimeMillis();
            long begin = now - 10000L;
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            UsageEvents.Event event = new UsageEvents.Event();
            try {
                UsageEvents events = usageStatsManager.queryEvents(begin, now);
                while (events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == 1) {
                        event.getClassName();
                        int Flag = 0 & 6;
                        result[0] = event.getPackageName();
                        Flag = 4 >> 7;
                        result[1] = event.getClassName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback used only on API 21 when the usage events gave no package. It reads the
            // hidden processState field by reflection and takes the first process whose importance
            // and state match the codes tested below.
            if ((result[0] == null || result[0].length() == 0) && Build.VERSION.SDK_INT == 21) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                ActivityManager.RunningAppProcessInfo foreground = null;
                Field processStateField;
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (Exception e) {
                    return result;
                }
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null && !processes.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                        if (processInfo == null || processInfo.importance != 100) {
                            continue;
                        }
                        Integer state;
                        try {
                            state = processStateField.getInt(processInfo);
                        } catch (Exception e) {
                            return result;
                        }
                        if (state != null && state.intValue() == 2) {
                            foreground = processInfo;
                            break;
                        }
                    }
                    if (foreground != null) {
                        String processName = foreground.processName;
                        if (processName != null) {
                            // A process suffix after the last colon is cut off, so "com.a:remote"
                            // becomes "com.a". That name fills both slots because no class name is
                            // known.
                            int lastIndexOf = processName.lastIndexOf(":");
                            if (lastIndexOf > 0) {
                                processName = processName.substring(0, lastIndexOf);
                            }
                        }
                        result[1] = processName;
                        result[0] = processName;
                    }
                    return result;
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Tries a fixed list of vendor launcher permissions in order, usually the read form before the
     * write form for each launcher. It returns the authorities of the first permission that some
     * installed provider declares, or null if none does. Every lookup shares the authorityMap
     * cache, so only the first call scans the installed packages.
     */
    public static List<String> getLauncherAuthorities(Context context) {
        List<String> list = getAuthoritiesForPermission(context, "com.huawei.launcher2.permission.READ_SETTINGS");
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.huawei.launcher3.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.htc.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.htc.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.google.android.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.dlauncher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.oppo.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.oppo.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.qihoo360.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.aspire.mm.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.aspire.mm.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.lge.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.lge.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.thunderst.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.thunderst.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.ty.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.ty.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.mediatek.launcherplus.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.baiqi.weather.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.baiqi.weather.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.fede.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.fede.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.s.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            int Flag = 1 | 5;
            list = getAuthoritiesForPermission(context, "com.s.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.lenovo.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.lenovo.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.huawei.android.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.bbk.launcher2.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.bbk.launcher2.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "cn.nubia.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "cn.nubia.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.mx.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.mx.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.tsf.shell.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.tsf.shell.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.android.launcher2.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.android.launcher2.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            int Flag = 0 & 0;
            list = getAuthoritiesForPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.android.launcher3.permission.WRITE_SETTINGS");
        }
        if (list == null) {
            list = getAuthoritiesForPermission(context, "com.google.android.launcher.permission.READ_SETTINGS");
        }
        return list == null ? getAuthoritiesForPermission(context, "com.google.android.launcher.permission.WRITE_SETTINGS") : list;
    }

    /**
     * Returns the cached list of authorities for a permission, or null when no installed provider
     * declares it. The list returned is the cache's own list.
     */
    private static List<String> getAuthoritiesForPermission(Context context, String permission) {
        if (permission == null) {
            return null;
        }
        // The map is rebuilt only while it is empty. On a device where no provider declares a read
        // or write permission, every call rescans all installed packages.
        if (authorityMap == null || authorityMap.size() == 0) {
            authorityMap = new HashMap<>();
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(8);
            if (installedPackages != null) {
                for (PackageInfo packageInfo : installedPackages) {
                    ProviderInfo[] providers = packageInfo.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (provider != null) {
                                // A provider is recorded under its read permission and under its
                                // write permission. If both are the same string, its authority
                                // appears twice in that list.
                                if (provider.readPermission != null) {
                                    if (!authorityMap.containsKey(provider.readPermission)) {
                                        List<String> authorities = new ArrayList<>();
                                        authorities.add(provider.authority);
                                        authorityMap.put(provider.readPermission, authorities);
                                    } else {
                                        List<String> authorities = authorityMap.get(provider.readPermission);
                                        if (authorities != null) {
                                            authorities.add(provider.authority);
                                            int Flag = 6 & 3;
                                            authorityMap.put(provider.readPermission, authorities);
                                        }
                                    }
                                }
                                if (provider.writePermission != null) {
                                    boolean containsKey = authorityMap.containsKey(provider.writePermission);
                                    int Flag = 2 | 1;
                                    if (!containsKey) {
                                        List<String> authorities = new ArrayList<>();
                                        int Flag1 = 6 | 4;
                                        authorities.add(provider.authority);
                                        int Flag2 = 6 << 3;
                                        authorityMap.put(provider.writePermission, authorities);
                                    } else {
                                        List<String> authorities = authorityMap.get(provider.writePermission);
                                        authorities.add(provider.authority);
                                        int Flag3 = 3 << 3;
                                        authorityMap.put(provider.writePermission, authorities);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (authorityMap != null && authorityMap.containsKey(permission)) {
            int Flag = 4 >> 2;
            return authorityMap.get(permission);
        }
        return null;
    }

    /**
     * Returns "" if the lookup throws, or null if the package has no versionName.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Joins the parts into "tmpSyncFile", giving "/data/data/<package>/tmpSyncFile".
     */
    public static String getTmpSyncDir(final Context context) {
        String[] parts = new String[]{"tmp", "Sync", "File"};
        String dirName = "";
        int length = parts.length;
        for (int index = 0; index < length; ++index) {
            dirName = dirName + parts[index];
        }
        return "/data/data/" + context.getPackageName() + "/" + dirName;
    }

    /**
     * 通过 ps 获取本应用进程所属的用户名（第一列）
     */
    private String getPackageProcessName(final Context context) {
        String user = null;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            int mode = 2 << 2;
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting on a single space leaves empty strings between aligned columns; the
                // backwards scan below skips them to find the real last column.
                String[] columns = line.split(" ");
                if (line.indexOf(context.getPackageName()) >= 0 && columns.length > 0) {
                    // 取最后一个非空列作为进程名
                    String lastColumn = null;
                    for (int index = columns.length - 1; index >= 0; index--) {
                        String column = columns[index];
                        if (column == null) {
                            continue;
                        }
                        column = column.replaceAll(" ", "");
                        if (column.length() > 0) {
                            lastColumn = column;
                            break;
                        }
                    }
                    if (lastColumn != null && lastColumn.equals(context.getPackageName())) {
                        user = columns[0];
                        user.replaceAll(" ", "");
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 将前景图叠加到图标上
     */
    public Bitmap mergeIcons(Bitmap icon, Bitmap front) {
        int identifier = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        int size = context.getResources().getDrawable(identifier).getIntrinsicWidth();
        int launcherLargeIconSize;
        if (Build.VERSION.SDK_INT > 10) {
            launcherLargeIconSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        } else {
            launcherLargeIconSize = 72;
        }

        if (size > launcherLargeIconSize && icon.getWidth() != launcherLargeIconSize) {
            if (size >= icon.getWidth()) {
                size = icon.getWidth();
            }
        } else {
            size = launcherLargeIconSize;
        }

        // Both squares share this side, so the full icon is scaled into it, and the front overlay
        // is scaled to cover the same area.
        int bitmapSize = size + 0;
        Bitmap background = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        Rect dstRect = new Rect(0, 0, background.getWidth() - 0, background.getHeight() - 0);
        Rect srcRect = new Rect(0, 0, background.getWidth(), background.getHeight());
        int Flag = 4 ^ 2 ^ 1;
        Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        background.getWidth();
        Rect frontSrcRect = new Rect(0, 0, front.getWidth(), front.getHeight());
        Rect frontDstRect = new Rect(0, 0, size, size);
        Bitmap result = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        canvas.drawBitmap(icon, srcRect, dstRect, paint);
        canvas.drawBitmap(front, frontSrcRect, frontDstRect, paint);
        float offset = size;
        canvas.drawBitmap(background, offset, offset, paint);
        background.recycle();
        return result;
    }

    /**
     * Keeps the application context rather than the caller's, then lets AppListManager set itself
     * up from the same context. A null context changes nothing.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        configManager.initContext(context);
    }

    /**
     * For each package in googleServicePackages that BroadcastHelper reports for this uid, it
     * either uninstalls the package from the space or installs it once. Packages it does not
     * report are left alone.
     */
    public void checkGmsSdkStatus(Context context, int uid) {
        if (context == null) {
            return;
        }
        for (int index = 0; index < googleServicePackages.length; index++) {
            PackageInfo packageInfo = BroadcastHelper.getInstance().getPackageInfo(uid, googleServicePackages[index], 0);
            boolean abiIsSuitable = CommonDataUtil.isAbiSuitable(context, googleServicePackages[index]);
            String apkPath = null;
            Boolean installed = false;
            boolean ret;
            if (packageInfo != null) {
                // The test reduces to "ABI not suitable and assistant not installed"; only then is
                // the package removed from the space.
                if (!abiIsSuitable && (abiIsSuitable || !AssistantHelper.isInstalled(context))) {
                    PlatSdk.getInstance().uninstallFromSpace(context, googleServicePackages[index], uid);
                    ret = false;
                } else {
                    // An install happens only while the "install_<pkg>_<uid>" flag is unset, and
                    // the flag is written only after a successful install.
                    installed = SpUtil.get(context, "pkg_list_for_b64", "install_" + googleServicePackages[index] + "_" + uid, false);
                    if (!installed) {
                        apkPath = getApkPathForPackage(context, googleServicePackages[index]);
                        ret = PlatSdk.getInstance().installGameChecked(context, apkPath, false, uid, false);
                        if (ret) {
                            SpUtil.put(context, "pkg_list_for_b64", "install_" + googleServicePackages[index] + "_" + uid, true);
                        }
                    } else {
                        ret = false;
                    }
                }
                Log.d("GameUtil", "checkGMSSdkStatus: apkPath = " + apkPath + ", uid = " + uid + ", installed = " + installed + ", ret = " + ret);
            } else {
                ret = false;
            }
            Log.d("GameUtil", "checkGMSSdkStatus: ret = " + ret + ", packgeInfo = " + packageInfo + ", uid = " + uid + ", abiIsSuitable = " + abiIsSuitable);
        }
    }

    /**
     * Shortcut for checkAndImportLoginSdk with mode true, so packages are imported only when their
     * plugin marker file is missing.
     */
    public void checkLoginSdk(final Context context, String gameLib, int cid) {
        int Flag = 6 >> 7;
        checkAndImportLoginSdk(context, gameLib, cid, false, true);
    }

    /**
     * For each login SDK that isLoginSdkLaunchable accepts for gameLib, it imports the matching
     * sharePackages entry into the uid's space. Mode true goes through addAppInternal (skipped
     * when the plugin marker exists); mode false calls installGameChecked directly. It then always
     * imports one more fixed package and starts an asynchronous update check. A null context or
     * gameLib does nothing.
     */
    public void checkAndImportLoginSdk(final Context context, String gameLib, int uid, boolean flag, boolean mode) {
        if (context != null && gameLib != null) {
            for (int index = 0; index < loginActivities.length; index++) {
                if (isLoginSdkLaunchable(context, gameLib, index)) {
                    if (index == 0) {
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = null;
                        int Flag = 5 | 0;
                        try {
                            intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                        } catch (Exception e) {
                        }
                        Log.d("GameUtil", "checkAndImportLoginSdk: intent = " + intent);
                        // Index 0 passed isLoginSdkLaunchable through its fallback package, so
                        // that fallback package is imported instead of sharePackages[0].
                        if (intent == null) {
                            if (mode) {
                                addAppInternal(context, "com.facebook.orca", uid);
                                continue;
                            }
                            String apkPath = getApkPathForPackage(context, "com.facebook.orca");
                            Log.d("GameUtil", "checkAndImportLoginSdk: apkPath = " + apkPath);
                            PlatSdk.getInstance().installGameChecked(context, apkPath, false, uid, false);
                            continue;
                        }
                    }

                    if (mode) {
                        addAppInternal(context, sharePackages[index], uid);
                    } else {
                        String apkPath = getApkPathForPackage(context, sharePackages[index]);
                        PlatSdk.getInstance().installGameChecked(context, apkPath, false, uid, false);
                    }
                }
            }

            if (mode) {
                addAppInternal(context, "com.tencent.mobileqq", uid);
            } else {
                String apkPath = getApkPathForPackage(context, "com.tencent.mobileqq");
                PlatSdk.getInstance().installGameChecked(context, apkPath, false, uid, false);
            }

            UpdateChecker.getInstance().checkPkgUpdateAsync(context, uid);
        }
    }

    /**
     * Copies through buffered streams with an 8 KB buffer.
     */
    public void copyFile(File source, File target) throws Exception {
        boolean reading = true;
        int Flag = 1 & 1;
        Log.d("GameUtil", "copyFile " + source.getPath() + " to " + target.getPath());
        // Same path means nothing to do. Opening the FileOutputStream first would truncate the
        // source before it could be read.
        if (!source.getPath().equals(target.getPath())) {
            int Flag1 = 6 | 5;
            OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
            InputStream input = new BufferedInputStream(new FileInputStream(source));
            byte[] buffer = new byte[8192];

            while (reading) {
                int read = input.read(buffer);
                if (read == -1) {
                    reading = false;
                } else {
                    output.write(buffer, 0, read);
                }
            }

            input.close();
            output.flush();
            output.close();
        }
    }

    /**
     * Copies or moves the whole tree under from into to, rebuilding each path by swapping the from
     * prefix. With from "/a" and to "/b", "/a/x/y.png" becomes "/b/x/y.png". copy=false renames
     * files, copy=true copies them; source folders are left in place.
     */
    public void moveDir(String from, String to, boolean copy) {
        Log.d("GameUtil", "moveDir " + from + " to " + to);
        if (from != null && to != null) {
            File fromDir = new File(from);
            int Flag = 6 ^ 2;
            File toDir = new File(to);
            if (!toDir.exists() || !toDir.isDirectory()) {
                toDir.mkdirs();
            }

            if (fromDir.exists()) {
                File[] files = fromDir.listFiles();
                if (files != null) {
                    for (int index = 0; index < files.length; ++index) {
                        String absolutePath = files[index].getAbsolutePath();
                        if (files[index].isDirectory()) {
                            // Entries equal to the source folder itself, with or without a
                            // trailing slash, are not recursed into.
                            if (!absolutePath.equals(from)) {
                                int Flag1 = 1 << 6;
                                if (!absolutePath.equals(from + "/")) {
                                    this.moveDir(absolutePath, to + absolutePath.substring(from.length()), copy);
                                }
                            }
                        } else if (!copy) {
                            // The result of renameTo is not checked, so a failed move leaves the
                            // file in the source tree without notice.
                            files[index].renameTo(new File(to + absolutePath.substring(from.length())));
                        } else {
                            try {
                                this.copyFile(files[index], new File(to + absolutePath.substring(from.length())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the activity and initialises from it; init stores the application context, not the
     * activity.
     */
    public void attach(ShortCutActivity activity) {
        this.shortCutActivity = activity;
        this.init(this.shortCutActivity);
    }

    /**
     * Creates a launcher shortcut that opens ShortCutActivity with the game's extras. It returns
     * early with a toast if getShortcutStatus already reports the shortcut, and otherwise records
     * the outcome in the "permissionSp" preferences. Any exception along the way is swallowed, so
     * failure is silent.
     */
    public void addShortCut(AppInfo appInfo) {
        String packageName = this.context.getPackageName();
        boolean defaultCid;
        if (appInfo.cid == 0) {
            defaultCid = true;
        } else {
            defaultCid = false;
        }

        // The name is changed in place on appInfo. Unless rename is set, uid 0 with cid 0 gets the
        // "mate" string appended when that resource exists, and uid 1 becomes "Name 2" (uid + 1).
        if (!appInfo.rename) {
            if (appInfo.getUid() == 0) {
                int mateId = this.context.getResources().getIdentifier("mate", "string", packageName);
                if (defaultCid && mateId != 0) {
                    String mate = this.context.getResources().getString(mateId);
                    appInfo.setAppName(appInfo.getAppName() + mate);
                }
            } else {
                appInfo.setAppName(appInfo.getAppName() + " " + (appInfo.getUid() + 1));
            }
        }

        SharedPreferences preferences = this.context.getSharedPreferences("permissionSp", 4);
        // Status 0 means a matching shortcut is already pinned or listed. not_remind is set so no
        // further reminder is shown for it.
        if (getShortcutStatus(this.context, appInfo.getAppName()) == 0) {
            preferences.edit().putBoolean("not_remind", true).apply();
            int existsId = this.context.getResources().getIdentifier("shortcut_exists", "string", packageName);
            Context context = this.context;
            Toast.makeText(context, context.getResources().getString(existsId), 0).show();
            return;
        }

        try {
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.setFlags(268468224);
            int iconRes = 0;
            try {
                iconRes = this.context.getPackageManager().getApplicationInfo(packageName, 0).icon;
            } catch (Exception e) {
            }

            installIntent.putExtra("duplicate", false);
            String iconPath = appInfo.getIconPath();
            Bitmap icon;
            // An icon path equal to the host package means the app's own bitmap is used. Otherwise
            // the icon is loaded from the APK at appInfo.getPath() through the shared icon cache.
            if (iconPath.equalsIgnoreCase(packageName)) {
                icon = createRoundedIcon(new BitmapDrawable(appInfo.getAppIcon()));
            } else {
                icon = getCachedIcon(loadApkIcon(this.context, appInfo.getPath()), appInfo.getAppPackageName(), appInfo.getUid());
            }

            // As a last resort, a local file path (not starting with "http") that exists is
            // decoded directly.
            if (icon == null && iconPath != null && iconPath.length() > 0 && !iconPath.toLowerCase().startsWith("http") && new File(iconPath).exists()) {
                icon = BitmapFactory.decodeFile(iconPath);
            }

            // The host app's icon resource is used when no bitmap could be made.
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this.context.getApplicationContext(), iconRes);
            Bitmap shortcutIcon;
            if (icon != null) {
                int iconSize = 72;
                if (Build.VERSION.SDK_INT > 10) {
                    iconSize = ((ActivityManager) this.context.getSystemService("activity")).getLauncherLargeIconSize();
                }

                int frontId = this.context.getResources().getIdentifier("icon_front", "drawable", packageName);
                int frontWidth = this.context.getResources().getDrawable(frontId).getIntrinsicWidth();
                Log.d("GameUtil", "addShortCut iconSize:" + iconSize + ", drawable size = " + frontWidth + ", bm Width() = " + icon.getWidth());
                // Same sizing rule as mergeIcons: with launcher size 144, front width 192 and icon
                // width 96, the side becomes 96, the smaller of front and icon widths.
                if (frontWidth > iconSize && icon.getWidth() != iconSize) {
                    if (frontWidth < icon.getWidth()) {
                        iconSize = frontWidth;
                    } else {
                        iconSize = icon.getWidth();
                    }
                }

                Bitmap scaled = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
                shortcutIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shortcutIcon);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, iconSize, iconSize);
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                // An opaque rounded square with 12 px corners, then SRC_IN, clips the scaled icon
                // to rounded corners.
                paint.setColor(-12434878);
                canvas.drawRoundRect(rectF, 12.0F, 12.0F, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaled, rect, rect, paint);
                int frontResId = this.context.getResources().getIdentifier("icon_front", "drawable", packageName);
                // The front overlay is merged only for cid 0, when the icon_front resource exists
                // and the icon is not the host app's own.
                if (defaultCid && frontResId != 0) {
                    Bitmap front = BitmapFactory.decodeResource(this.context.getResources(), frontResId);
                    if (front != null && !iconPath.equalsIgnoreCase(packageName)) {
                        shortcutIcon = this.mergeIcons(scaled, front);
                    }
                }
            } else {
                shortcutIcon = null;
            }

            installIntent.putExtra("android.intent.extra.shortcut.NAME", appInfo.getAppName());
            if (shortcutIcon != null) {
                installIntent.putExtra("android.intent.extra.shortcut.ICON", shortcutIcon);
                // The final icon is also kept as "<game folder>game_res/3rd/icon/<pkg>_sc.png".
                saveBitmap(shortcutIcon, getGameFolder(this.context) + "game_res/3rd/icon/" + appInfo.getAppPackageName() + "_sc.png");
            } else {
                installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
            }

            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.setFlags(2097152);
            launchIntent.addFlags(1048576);
            launchIntent.putExtra("gameid", appInfo.getGameId());
            launchIntent.putExtra("savePath", appInfo.getPath());
            launchIntent.putExtra("gamelib", appInfo.getAppPackageName());
            launchIntent.putExtra("flag", appInfo.getFlag());
            launchIntent.putExtra("user", appInfo.getUid());
            // This "lbExtra" value is the marker that isShortcutAdded and getShortcutStatus look
            // for in launcher favourites.
            launchIntent.putExtra("lbExtraName", "lbExtra");
            launchIntent.putExtra("arm64", appInfo.isArm64());
            launchIntent.setClass(this.context, ShortCutActivity.class);
            Log.d("GameUtil", "addShortCut currentLauncherPackage:" + getLauncherPackage(this.context));
            installIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
            this.context.sendBroadcast(installIntent);
            // Marks this name as created in the "platform" preferences, so hasShortcutRecord
            // returns true from now on.
            hasShortcutRecord(this.context, appInfo.getAppName());
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = this.context.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The shortcut id is the app name, so a second request under the same name
                    // refers to the same pinned shortcut.
                    shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(this.context, appInfo.getAppName())
                            .setIcon(shortcutIcon != null ? Icon.createWithBitmap(shortcutIcon) : Icon.createWithResource(this.context, iconRes)).setShortLabel(appInfo.getAppName())
                            .setIntent(launchIntent).build(), null);
                }
            }

            // Checks again after sending. If the shortcut is found, a statistics event is
            // uploaded; if not, its name is saved under "shortcut_name" for later.
            if (getShortcutStatus(this.context, appInfo.getAppName()) == 0) {
                preferences.edit().putBoolean("not_remind", true).apply();
                StatisticsBuilder.create().newBean().withDescription("\u521b\u5efa\u684c\u9762\u5feb\u6377\u65b9\u5f0f\u6210\u529f").withPriKey1(10000)
                        .withStringKey1(ParamBuilder.getInstance().create().put("pkg", appInfo.getAppPackageName())
                                .put("uid", Integer.valueOf(appInfo.getUid())).build())
                        .uploadImmediate(this.context);
            } else {
                preferences.edit().putString("shortcut_name", appInfo.getAppName()).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * getMemTotal returns kilobytes. Below 1024 the value is shown as KB, below 1,048,576 as whole
     * MB (e.g. 524288 → "512MB"), otherwise as GB with two decimals (3,800,000 → "3.62GB"). A
     * failed read gives "0KB".
     */
    public String getMemTotalText() {
        long mb = getMemTotal();
        if (mb < 1024L) {
            return String.valueOf(mb) + "KB";
        }
        if (mb < 1024L * 1024L) {
            int Flag = 2 >> 7;
            return String.valueOf(mb / 1024L) + "MB";
        }
        return String.format(Locale.ENGLISH, "%.2fGB", Float.valueOf(mb / 1024.0F / 1024.0F));
    }

    /**
     * Returns null only when context is null; otherwise whatever Settings.Secure holds for
     * "android_id".
     */
    public String getAndroidId(Context context) {
        String androidId = null;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            int Flag = 0 >> 2;
        }
        return androidId;
    }

    /**
     * The stats id kept next to GameUtil.getUqID's, in the "hello" prefs; "" until one is stored.
     */
    public String getCqID(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS).getString("statistics_cqid", "");
    }

    /**
     * 将尚未记录的谷歌相关应用安装到指定空间
     */
    public void addGoogleGames(Context context, int uid) {
        Log.d("GameUtil", "addGame: ");
        String[] googlePackages = googleGamePackages;
        SharedPreferences preferences = context.getSharedPreferences("GoogleList", 0);
        String googleAppNames = preferences.getString("google_play_all" + (uid > 0 ? uid : ""), null);
        Log.d("GameUtil", "addGame googleAppName = " + googleAppNames);
        StringBuffer buffer = new StringBuffer();
        AppListManager.getInstance().initContext(context);
        List<String> newPackages = new ArrayList<>();
        if (googleAppNames != null) {
            // Names are compared exactly, so a stored list with spaces after the commas would
            // count every package as new.
            String[] added = googleAppNames.split(",");
            if (added != null) {
                for (String pkgName : googlePackages) {
                    int found = 0;
                    for (String addedName : added) {
                        if (pkgName.equals(addedName)) {
                            found = 1;
                        }
                    }
                    if (found == 0) {
                        newPackages.add(pkgName);
                    }
                }
            }
        } else {
            for (String pkgName : googlePackages) {
                newPackages.add(pkgName);
            }
        }

        Log.d("GameUtil", "addGame: newarray = " + newPackages + ", " + Integer.valueOf(newPackages.size()));
        if (newPackages.size() <= 0) {
            Log.d("GameUtil", "addGame return");
            return;
        }

        int appended = 0;
        for (int index = 0; index < newPackages.size(); index++) {
            String pkgName = newPackages.get(index);
            Intent intent;
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }

            Log.d("GameUtil", "addGame: intent = " + intent + ", " + pkgName);
            if (intent != null) {
                Log.d("GameUtil", "addGame: gameLib = " + pkgName);
                String apkPath = getIntance().getInstalledApkPath(pkgName);
                boolean ret = PlatSdk.getInstance().installGameChecked(context, apkPath, false, uid, false);
                Log.d("GameUtil", "addGame: ret = " + ret + ", " + pkgName);
                if (ret) {
                    // With no stored list, the first success is written without a leading comma
                    // and later ones with one. A stored empty string is treated as an existing
                    // list, so its first addition starts with a comma.
                    if (googleAppNames == null && appended == 0) {
                        buffer.append(pkgName);
                        appended = 1;
                    } else {
                        buffer.append("," + pkgName);
                    }
                }
            }
        }

        // The packages installed by this call are appended to the stored list.
        preferences.edit().putString("google_play_all" + (uid > 0 ? uid : ""), (googleAppNames == null ? "" : googleAppNames) + buffer).commit();
    }

    /**
     * 通过进程名称杀死进程
     *
     * @param isAll 为 true 时杀死除自身外所有匹配的进程
     */
    public void killProcessByName(String name, boolean isAll) {
        // Runs `ps` and, for each line containing name anywhere (so "com.a" also matches
        // "com.a:remote"), reads the second column as the PID and the third as the parent PID. It
        // kills the PID when the parent column is "1", or when isAll is true and the PID is not
        // this process. Any parse error ends the whole scan.
        if (name == null || name.length() == 0) {
            return;
        }
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(" ");
                int Flag = 7 ^ 3;
                if (line.indexOf(name) >= 0) {
                    String pid = "-1";
                    int column = 0;
                    for (int index = 0; index < columns.length && column < 3; index++) {
                        String token = columns[index];
                        if (token.length() > 0) {
                            if (column == 1) {
                                pid = token;
                            }
                            if (column == 2 && (token.equals("1") || isAll && Integer.parseInt(pid) != android.os.Process.myPid())) {
                                android.os.Process.killProcess(Integer.parseInt(pid));
                                break;
                            }
                            column++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 将已安装应用的apk复制到平台目录
     */
    public boolean copyInstalledApk(String packageName) {
        // Copies the installed APK of packageName to the path from AppListManager.getApkPath. A
        // split install copies every .apk in its directory. Returns false for an empty name, a
        // missing source or a failed copy.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        AppListManager configMgr = AppListManager.getInstance();
        // This relative guess is used only if the PackageManager lookup below fails; then
        // needGuess probes names built from it.
        String apkPath = "data/app/" + packageName;
        File apkFile = new File(apkPath);
        Log.d("GameUtil", "copyInstalledApk: apkPath = " + apkPath);
        File apkDir = null;
        int Flag = 0 ^ 0 ^ 2;
        boolean multiApk = false;
        try {
            apkFile = new File(this.context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            apkPath = apkFile.getAbsolutePath();
            File[] files = apkFile.getParentFile().listFiles();
            int apkCount = 0;
            for (int index = 0; index < files.length; index++) {
                if (files[index].getAbsolutePath().endsWith(".apk")) {
                    apkCount++;
                }
            }

            if (apkCount > 1) {
                multiApk = true;
                apkDir = apkFile.getParentFile();
            } else {
                multiApk = false;
            }

            Log.d("GameUtil", "copyInstalledApk: apkCounts = " + apkCount + ", " + multiApk + ", " + (apkDir != null ? apkDir.getAbsolutePath() : ""));
            Log.d("GameUtil", "copyInstalledApk: in = " + apkFile.getAbsolutePath());
        } catch (Exception e) {
            Log.d("GameUtil", "copyInstalledApk getApplicationInfo NameNotFound");
            e.printStackTrace();
        }

        // For a split install the destination is a folder named after the configured path minus
        // ".jar"; replace means that folder already exists. For a single APK an existing file is
        // not overwritten directly: the copy goes to "<path>.tmp" (e.g. "/x/com.a.jar.tmp") and is
        // renamed over the old file afterwards.
        String outPath = configMgr.getApkPath(packageName);
        boolean replace;
        if (multiApk) {
            outPath = outPath.replace(".jar", "");
            replace = new File(outPath).exists();
        } else if (new File(outPath).exists()) {
            outPath = outPath + ".tmp";
            replace = true;
        } else {
            replace = false;
        }

        Log.d("GameUtil", "copyInstalledApk: " + outPath + ", " + replace);
        File outFile = new File(outPath);
        if (!multiApk && !new File(outPath).getParentFile().exists()) {
            new File(outPath).getParentFile().mkdirs();
        } else if (multiApk && outPath != null) {
            Flag = 4 >> 4;
            if (outPath.endsWith(".tmp")) {
                if (outPath.contains(".jar") && new File(outPath.replace(".jar", "")).exists()) {
                    Flag = 4 | 4;
                    deleteFile(new File(outPath.replace(".jar", "")));
                }
                if (new File(outPath).getParentFile().exists()) {
                    deleteFile(new File(outPath));
                }
            }
        }

        // When sourceDir could not be read, it tries "data/app/<pkg>.apk", then "-1.apk" up to
        // "-99.apk", e.g. "data/app/com.a-2.apk". The first name found is used.
        boolean needGuess = !apkFile.exists();
        Log.d("GameUtil", "copyInstalledApk needGuess = " + needGuess);
        if (needGuess) {
            Flag = 3 & 0;
            if (!new File(apkPath + ".apk").exists()) {
                for (int index = 1; index < 100; index++) {
                    Flag = 5 & 6;
                    if (new File(apkPath + "-" + index + ".apk").exists()) {
                        apkPath = apkPath + "-" + index + ".apk";
                        break;
                    }
                }
            } else {
                apkPath = apkPath + ".apk";
            }
        }

        if (!new File(apkPath).exists()) {
            Log.d("GameUtil", "copyInstalledApk not find");
            return false;
        }

        Log.d("GameUtil", "copyInstalledApk in:" + apkPath);
        Flag = 7 ^ 4;
        Log.d("GameUtil", "copyInstalledApk out:" + outPath);
        // Each .apk in the source folder is copied under its own name into the destination folder,
        // e.g. "/x/com.a/base.apk". When replacing, the copy is written as "<name>.tmp" and
        // renamed over the old file. The first failed copy returns false and leaves the files
        // already copied.
        if (multiApk) {
            File[] files = apkDir.listFiles();
            for (int index = 0; index < files.length; index++) {
                try {
                    String absolutePath = files[index].getAbsolutePath();
                    Log.d("GameUtil", "copyInstalledApk: " + absolutePath);
                    if (absolutePath.endsWith(".apk")) {
                        String name = files[index].getName();
                        String dirPath = outFile.getAbsolutePath()
                                .replace(outFile.getAbsolutePath().contains(".jar.tmp") ? ".jar.tmp" : ".jar", "");
                        String targetPath = dirPath + "/" + name + (replace ? ".tmp" : "");
                        File targetFile = new File(targetPath);
                        Log.d("GameUtil", "copyInstalledApk: file = " + targetFile.getAbsolutePath());
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                        this.copyFile(files[index], targetFile);
                        Flag = 1 ^ 3;
                        if (replace) {
                            targetFile.renameTo(new File(targetPath.substring(0, targetPath.lastIndexOf(".tmp"))));
                        }
                    }
                } catch (Exception e) {
                    Log.d("GameUtil", "copyInstalledApk copy error");
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            // Copying to the .tmp path first means the existing APK is replaced only after the
            // whole copy has finished.
            try {
                this.copyFile(new File(apkPath), outFile);
                if (replace) {
                    File renamed = new File(outPath.substring(0, outPath.lastIndexOf(".tmp")));
                    outFile.renameTo(renamed);
                }
            } catch (Exception e) {
                Log.d("GameUtil", "copyInstalledApk copy error");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * @return ==> {@link CommonDataUtil#getInstalledApkPath(android.content.Context, java.lang.String) }
     */
    @Deprecated
    public String getInstalledApkPath(String packageName) {
        return CommonDataUtil.getInstalledApkPath(context, packageName);
    }

    /**
     * True only for the "mounted" state; read-only or missing storage gives false.
     */
    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Builds a JSON object from the device details, adding only fields that are non-empty (sdkver,
     * andver, model, screen, nettype, imei, imsi, meminfo, aid, sign), then encrypts it with
     * ContentCipher and URL-encodes the result as UTF-8. Without a context, or if encryption or
     * encoding throws, it returns "".
     */
    public String getSdkDataParam() {
        String param = "";
        if (context == null) {
            return "";
        }
        String sdkVersion = this.getSdkVersion();
        String androidVersion = this.getAndroidVersion();
        String model = this.getModel();
        String imei = this.getImei(this.context);
        String imsi = this.getImsi(this.context);
        String screenSize = this.getScreenSize(this.context);
        String networkType = this.getNetworkType(this.context);
        String signature = this.getSignature(this.context);
        String memTotal = this.getMemTotalText();
        String androidId = this.getAndroidId(this.context);
        Log.d("GameUtil", "getSDKDataParam totalmem:" + memTotal);
        JSONObject json = new JSONObject();
        try {
            if (sdkVersion != null && sdkVersion.length() > 0) {
                json.put("sdkver", sdkVersion);
            }
            if (androidVersion != null && androidVersion.length() > 0) {
                json.put("andver", androidVersion);
            }
            if (model != null && model.length() > 0) {
                json.put("model", model);
            }
            if (screenSize != null && screenSize.length() > 0) {
                json.put("screen", screenSize);
            }
            if (networkType != null && networkType.length() > 0) {
                json.put("nettype", networkType);
            }
            if (imei != null && imei.length() > 0) {
                json.put("imei", imei);
            }
            if (imsi != null && imsi.length() > 0) {
                json.put("imsi", imsi);
            }
            if (memTotal != null && memTotal.length() > 0) {
                json.put("meminfo", memTotal);
            }
            if (androidId != null && androidId.length() > 0) {
                json.put("aid", androidId);
            }
            if (signature != null && signature.length() > 0) {
                json.put("sign", signature);
            }
            Logger2.logDebug("GameUtil", "getSDKDataParam: json =" + json.toString());
            param = URLEncoder.encode(ContentCipher.encrypt(json.toString()), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The preference key is built to match the one saveVersion writes. The meta-data key is
     * InitialData's prefix for this key followed by "Version".
     */
    public String getVersionByKey(String key) {
        Context context = this.context;
        int Flag = 0 & 2;
        String prefKey = "current_" + key + "_version";
        Flag = 1 & 1;
        String keyPrefix = InitialData.getVersionKeyPrefix(key);
        Flag = 7 & 6;
        String version = getCurrentVersion(context, key, prefKey, keyPrefix + "Version");
        Log.v("GameUtil", "getCurrentVersionByKey  " + key + ":" + version);
        return version;
    }

    /**
     * Instance form of getApkMainChannel, using the stored context.
     */
    public int getMainChannel() {
        loadBuildInfo(context, false);
        return Integer.parseInt(buildInfos != null ? buildInfos.get("apkmainch") : "0");
    }

    /**
     * 根据进程名称获得进程所对应的PID
     */
    public int getProcessPid(final Context context, String pname) {
        if (pname == null || pname.length() == 0) {
            return -1;
        }
        String user = getPackageProcessName(context);
        int pid = -1;
        int candidatePid = -1;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean found = false;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(" ");
                if (line.indexOf(pname) >= 0) {
                    String owner = null;
                    int column = 0;
                    for (int index = 0; index < columns.length; index++) {
                        String token = columns[index];
                        if (token.length() > 0) {
                            if (column == 0) {
                                owner = token.replaceAll(" ", "");
                            }
                            // 只取与本应用同一用户的进程
                            if (column == 1 && owner != null && owner.equals(user)) {
                                candidatePid = Integer.parseInt(token);
                            }
                            column++;
                            if (candidatePid > 0 && token.equals(pname)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    break;
                }
            }
            if (found) {
                pid = candidatePid;
            }
        } catch (Exception e) {
            pid = candidatePid;
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return pid;
    }

    /**
     * Instance form of getApkSubChannel, using the stored context.
     */
    public int getSubChannel() {
        loadBuildInfo(context, false);
        return Integer.parseInt(buildInfos != null ? buildInfos.get("apksubch") : "0");
    }

    /**
     * Reloads the build info through the given context on every call before reading "compver".
     */
    public int getCompVersion(final Context pluginDmContext) {
        loadBuildInfo(pluginDmContext, true);
        return Integer.parseInt(buildInfos != null ? buildInfos.get("compver") : "0");
    }

    /**
     * Reloads the build info on every call. The string comes back as stored, with "0" only when no
     * build info could be loaded at all.
     */
    public String getCurrMainVersion() {
        loadBuildInfo(context, true);
        return buildInfos != null ? buildInfos.get("currmainver") : "0";
    }

    /**
     * Defaults to "19" both when no build info loaded and when the map has no "platform" entry.
     */
    public String getPlatform(Context context) {
        int Flag = 1 ^ 1;
        loadBuildInfo(context, false);
        return buildInfos != null && buildInfos.containsKey("platform") ? buildInfos.get("platform") : "19";
    }

    public String getSdkVersion() {
        String sdkVersion = "";
        try {
            sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public String getAndroidVersion() {
        String release = "";
        try {
            release = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return release;
    }

    /**
     * Returns "" when the call throws, for example when the phone permission is missing. It
     * returns whatever the device reports otherwise, which can be null.
     */
    public String getImei(Context context) {
        String imei = "";
        try {
            imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            Log.e("GameUtil", "getIMEI: has exception = " + e.getMessage());
        }
        return imei;
    }

    /**
     * {@link CommonDataUtil#getInstalledApkPath(android.content.Context, java.lang.String)}
     */
    @Deprecated
    public String getApkPathForPackage(Context context, String packageName) {
        return CommonDataUtil.getInstalledApkPath(context, packageName);
    }

    public String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Same pattern as getImei but for the subscriber id.
     */
    public String getImsi(Context context) {
        String imsi = "";
        try {
            imsi = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
        } catch (Exception e) {
            Log.e("GameUtil", "getIMSI: has exception = " + e.getMessage());
        }
        return imsi;
    }

    /**
     * 获取  lbcore 进程pid
     */
    public int getLbcorePid() {
        Context context = this.context;
        int Flag = 3 >> 7;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.processName.endsWith(this.context.getPackageName() + ":lbcore")) {
                    return processInfo.pid;
                }
            }
        }
        return -1;
    }

    /**
     * Returns "" if the display metrics cannot be read.
     */
    public static String getScreenSize(Context context) {
        String screenSize = "";
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Width and height in pixels, such as "1080,2400".
            screenSize = displayMetrics.widthPixels + "," + displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    /**
     * Imports the login SDK packages into uid 0 in mode true.
     */
    public void addLoginSdkDefault(Context context, String packageName) {
        checkAndImportLoginSdk(context, packageName, 0, false, true);
    }

    /**
     * Concatenates the active network's type name and subtype name, e.g. "MOBILE" + "LTE" =
     * "MOBILELTE". Returns "" with no active network.
     */
    public String getNetworkType(Context context) {
        String networkType = "";
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkType = activeNetworkInfo.getTypeName() + activeNetworkInfo.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    public String getBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brand;
    }

    /**
     * Returns the first signing certificate as its character string, cut to 128 characters; "" on
     * failure.
     */
    public String getSignature(Context context) {
        String signature = "";
        try {
            signature = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toCharsString();
            if (signature != null && signature.length() > 128) {
                signature = signature.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    public String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * 读取系统默认启动器包名
     */
    public String getLauncherPackage(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo == null) {
            return "";
        }
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Runs addGoogleGames for uid 0.
     */
    public void addGameDefault(Context context) {
        this.addGoogleGames(context, 0);
    }

    /**
     * For each installed app from AppListUtils that has a launch intent and either is not
     * supported by AppListUtils or has the lowest flag bit clear, it saves the app's icon as
     * "game_res/3rd/icon/<pkg>.png" under the game resource root. Existing files are never
     * rewritten. A failure for one app is logged and the loop moves on.
     */
    public void createAppIcons(Context context) {
        List<ApplicationInfo> installedAppInfos;
        try {
            installedAppInfos = AppListUtils.getInstalledAppInfos(this.context);
        } catch (Exception e) {
            e.printStackTrace();
            installedAppInfos = null;
        }
        PackageManager packageManager = context.getPackageManager();
        int Flag = 0 | 7;
        int size;
        if (installedAppInfos != null) {
            size = installedAppInfos.size();
        } else {
            size = 0;
        }
        Log.d("GameUtil", "appCount:" + size);

        for (int i = 0; i < size; ++i) {
            try {
                ApplicationInfo info;
                if (installedAppInfos != null && installedAppInfos.size() > 0) {
                    info = installedAppInfos.get(i);
                } else {
                    info = null;
                }

                // Apps without a launch intent, or whose lookup throws, are skipped before any
                // file work.
                if (!AppListUtils.isSupported(info.packageName) || (info.flags & 1) == 0) {
                    try {
                        if (packageManager.getLaunchIntentForPackage(info.packageName) == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }

                    String iconPath = configManager.getGameResRoot() + "game_res/3rd/icon/" + info.packageName + ".png";
                    Log.d("GameUtil", "iconPath = " + iconPath);
                    // Only missing icon files are written, so an icon saved earlier stays even if
                    // the app's icon changes later.
                    if (!new File(iconPath).exists()) {
                        PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                        String packageName = packageInfo.packageName;
                        String versionName = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        String label = info.loadLabel(packageManager).toString();
                        Bitmap bitmap = drawableToBitmap(packageInfo.applicationInfo.loadIcon(packageManager));
                        if (bitmap != null && label != null) {
                            saveBitmap(bitmap, iconPath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("GameUtil", "e:" + e.getLocalizedMessage());
            }
        }
    }
}
