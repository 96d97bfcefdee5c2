/*
 * Downloads per-package capability flags from a remote config, keeps them in a memory map backed
 * by private shared preferences, and pushes them to apps added to the virtual environment.
 * pullFlagConfig posts the installed launchable packages, skipping the pull when the last
 * successful one is under an hour old. parseConfig replaces the map and the preference entries,
 * then runs checkFlagsAfterUpdate over every app of every uid. For each app, the upper flag bits
 * are set through BroadcastHelper and the complementary bits cleared, and two result bits record
 * which call succeeded; a nonzero result leads to a reinstall or a change notification. Nothing is
 * applied until one pull has succeeded and GameHelper.isPtLoaded() is true.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.addgame.anim.util.XorBase64Codec;
import old.com.excelliance.kxqp.model.ResponseData;
import old.com.excelliance.kxqp.model.VMFlagBean;
import old.com.excelliance.kxqp.ui.InitialData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：拉取虚拟机能力 flag 配置，并让其对已添加的应用生效
 */
public class VmCapFlagUtil {
    private static VmCapFlagUtil instance;

    private final Context context;
    /**
     * Maps package name to flag. It is guarded by its own monitor in parseConfig and getFlag, and
     * getFlag fills it lazily from preferences.
     */
    private final HashMap<String, Long> flagCache = new HashMap<>();
    private SharedPreferences prefs;
    /**
     * A single editor reused by cacheFlagsToPrefs and clearFlagPrefs; each batch of changes ends
     * in a synchronous commit.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Loaded from preferences at construction and set once the first reply with code 1 arrives;
     * while it is false, checkFlag returns 0 and checkFlagAndApply does nothing.
     */
    private boolean pullSucceeded;
    private final long FLAG_NONE = 0L;
    /**
     * Bit0 and bit1 have two roles. In a config flag, bit0 decides whether the default flag is
     * merged in. In a result value, the two bits record whether the set call and the clear call
     * succeeded.
     */
    private final long FLAG_BIT0 = 0x0000000000000001L;
    private final long FLAG_BIT1 = 0x0000000000000002L;
    private final long FLAG_BOTH = FLAG_BIT0 | FLAG_BIT1;
    private final BroadcastHelper flagProvider = BroadcastHelper.getInstance();

    private VmCapFlagUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(SP_VM_FLAG, Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        this.pullSucceeded = SpUtil.get(this.context, SP_VM_FLAG, KEY_FLAG_PULL_SUCCESS, false);
    }

    /**
     * Treats a missing map or preference value as 0.
     */
    private long valueOrZero(Long value) {
        return value == null ? 0 : value;
    }

    /**
     * Lists the indices of the set bits, lowest first, for logs. For bits 5 the binary string is
     * "101", so indices 0 and 2 give "[0,2]"; bits 0 gives "[]". For any nonzero value the top
     * character of toBinaryString is '1', so the list never ends with a trailing comma.
     */
    public static String describeBits(long bits) {
        String binaryString = Long.toBinaryString(bits);
        char[] rawChars = binaryString.toCharArray();
        int bitCount = rawChars.length;
        StringBuilder describeBuilder = new StringBuilder("[");
        for (int bitIndex = 0; bitIndex < bitCount; bitIndex++) {
            if (rawChars[bitCount - bitIndex - 1] == '1') {
                if (bitIndex != bitCount - 1) {
                    describeBuilder.append(bitIndex).append(",");
                } else {
                    describeBuilder.append(bitIndex);
                }
            }
        }
        describeBuilder.append("]");
        return describeBuilder.toString();
    }

    /**
     * The first call fixes the context; later calls return the same instance whatever context they
     * pass.
     */
    public static VmCapFlagUtil getInstance(Context context) {
        synchronized (VmCapFlagUtil.class) {
            if (instance == null) {
                instance = new VmCapFlagUtil(context);
            }
            return instance;
        }
    }

    public void pullFlagConfig() {
        Logger2.logInfo(TAG, "pullFlagConfig: arm64 = " + false);
        long lastPullTime = SpUtil.get(context, SP_VM_FLAG, KEY_LAST_PULL_TIME, 0L);
        // Math.abs makes a clock set backwards also count as a recent pull. The one-hour window
        // runs from the last successful response, because a failure does not update the stored
        // time.
        long duration = Math.abs(System.currentTimeMillis() - lastPullTime);
        long span = TimeUnit.HOURS.toMillis(1);
        if (duration <= span) {
            return;
        }

        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                // The body is built, encrypted with ContentCipher, and then passed through
                // XorBase64Codec before it is posted.
                String content = buildRequestContent(context);
                String cryptedText = ContentCipher.encrypt(content);
                Logger2.logInfo(TAG, "pullFlagConfig url = " + ApiUrls.virtualAttrUrl);

                String xorCryptedText = XorBase64Codec.xorEncode(cryptedText, "");
                Logger2.logVerbose(TAG, xorCryptedText);

                OkNetUtil.getInstance().postRequestDirect(ApiUrls.virtualAttrUrl, xorCryptedText, new OkNetUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.logInfo(TAG, "onSuccess: response = " + response);
                        // The time is stored before parsing, so even a reply with a bad code
                        // blocks another pull for an hour.
                        SpUtil.put(context, SP_VM_FLAG, KEY_LAST_PULL_TIME, System.currentTimeMillis());
                        parseConfig(response);
                    }

                    @Override
                    public void onFailure(String info) {
                        Logger2.logInfo(TAG, "onFailed: ");
                    }
                });
            }
        });

    }

    private void parseConfig(String response) {
        // Parsing runs as its own IO task instead of inside the network callback.
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                ResponseData<ArrayList<VMFlagBean>> respJsonBean = null;
                try {
                    Gson gson = new Gson();
                    final Type dataListType = new TypeToken<ResponseData<ArrayList<VMFlagBean>>>() {
                    }.getType();
                    respJsonBean = gson.fromJson(response, dataListType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger2.logInfo(TAG, "parseConfig: response = " + respJsonBean);

                // A parse failure or a code other than 1 leaves both the map and the preferences
                // untouched.
                if (respJsonBean == null || respJsonBean.code != 1) {
                    return;
                }

                if (!pullSucceeded) {
                    pullSucceeded = true;
                    SpUtil.put(context, SP_VM_FLAG, KEY_FLAG_PULL_SUCCESS, true);
                }

                // 有数据时替换缓存并写入 SP，无数据时清空缓存和 SP
                synchronized (flagCache) {
                    if (respJsonBean.data != null && respJsonBean.data.size() > 0) {
                        flagCache.clear();
                        for (final VMFlagBean bean : respJsonBean.data) {
                            flagCache.put(bean.getPkg(), bean.getFlag());
                            Logger2.logVerbose(TAG, "parseConfig: bean = " + bean);
                        }
                        // This runs while the flagCache lock is held, so getFlag waits until both
                        // the map and the preferences have been replaced.
                        cacheFlagsToPrefs();
                    } else {
                        flagCache.clear();
                        clearFlagPrefs();
                    }
                }

                // Runs outside the lock; each app's getFlag call takes the lock again briefly.
                checkFlagsAfterUpdate();
            }
        });
    }

    /**
     * Sends the common parameters plus the config key, the API version, an imported marker and the
     * installed package list as a JSON string.
     */
    private static String buildRequestContent(Context context) {
        JSONObject jsonObject = RequestParams.commonParamsJson(context);
        try {
            jsonObject.put("key", KEY_ARM64_BLACKLIST);
            jsonObject.put("apiver", CLOUD_API_VERSION);
            jsonObject.put("imported", true);
            String clientInfoJson = buildInstalledPkgJson(context);
            jsonObject.put("", clientInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.logVerbose(TAG, "getRequestContent: " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Builds a JSON array with one object per installed app that has a launch intent. Each object
     * holds the package name and, when PackageInfo is found, its versionCode. Any other exception
     * stops the loop and returns what was collected so far.
     */
    private static String buildInstalledPkgJson(Context context) {
        final JSONArray jsonArray = new JSONArray();
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> localInstalledPkgs = AppListUtils.getInstalledAppInfos(context);
            if (localInstalledPkgs != null) {
                for (ApplicationInfo appInfo : localInstalledPkgs) {
                    String pkgName = appInfo.packageName;
                    if (!SystemAppFilter.hasLaunchIntent(context, pkgName)) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put(KEY_PKG, appInfo.packageName);

                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (packageInfo != null) {
                        object.put(KEY_VERSION_CODE, packageInfo.versionCode);
                    }

                    jsonArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Removes stale prefixed preference keys, then rewrites every map entry. A stored key is kept
     * only if it ends with (endsWith) some package in the map and its stored value is not 0. Every
     * map entry is then written under the prefix plus its package name.
     */
    private void cacheFlagsToPrefs() {
        Logger2.logInfo(TAG, "cacheDataToSp: ");

        //清理多的配置项
        Map<String, ?> prefMap = prefs.getAll();
        Set<String> prefKeySet = prefMap.keySet();
        Set<String> cacheKeySet = flagCache.keySet();
        for (String prefKey : prefKeySet) {
            if (!prefKey.startsWith(KEY_ARM64_VM_PKG)) {
                continue;
            }

            boolean exist = false;
            for (String cacheKey : cacheKeySet) {
                if (prefKey.endsWith(cacheKey)) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                Object prefValue = prefMap.get(prefKey);
                if (prefValue instanceof Long && valueOrZero((Long) prefValue) == FLAG_NONE) {
                    prefsEditor.remove(prefKey);
                }
            } else {
                prefsEditor.remove(prefKey);
            }
        }

        for (String pkg : cacheKeySet) {
            long data = valueOrZero(flagCache.get(pkg));
            prefsEditor.putLong(KEY_ARM64_VM_PKG + pkg, data);
        }
        prefsEditor.commit();
        Logger2.logInfo(TAG, "cacheDataToSp: end");
    }

    /**
     * Removes every key with the package-flag prefix and leaves the other keys in the file in
     * place, such as the pull state, the last pull time and the reinstall markers.
     */
    private void clearFlagPrefs() {
        Map<String, ?> prefMap = prefs.getAll();
        Set<String> prefKeySet = prefMap.keySet();
        for (String prefKey : prefKeySet) {
            if (prefKey.startsWith(KEY_ARM64_VM_PKG)) {
                prefsEditor.remove(prefKey);
            }
        }
        prefsEditor.commit();
    }

    /**
     * Follows the same steps as checkFlag, then applies the result to one package of one uid when
     * either result bit is set.
     */
    public void checkFlagAndApply(int uid, String pkg) {
        Logger2.logInfo(TAG, "checkFlagAndEffective:");
        if (!pullSucceeded) {
            return;
        }
        if (!GameHelper.isPtLoaded()) {
            return;
        }

        long flag = getFlag(pkg);
        // The default flag is merged in only when bit0 of the config flag is clear.
        if (isFlagBit0Unset(flag)) {
            flag |= getDefaultFlag(uid, pkg);
        }

        long effective = FLAG_NONE;
        if (updateFlag(uid, pkg, flag)) {
            effective |= FLAG_BIT0;
        }

        // Passing ~flag clears every upper bit that flag does not set. After masking, the value is
        // nonzero unless flag has bits 20 to 63 all set, so the clear call is nearly always made.
        if (clearFlag(uid, pkg, ~flag)) {
            effective |= FLAG_BIT1;
        }

        // effective 的 bit0/bit1 分别记录 updateFlag 与 clearFlag 是否成功
        if (hasFlagBits(effective)) {
            applyFlagToPackage(uid, pkg, effective);
        }
    }

    /**
     * Reinstalls the package for this uid when isFlagEffective says so, or when a reinstall marker
     * for uid_pkg is still stored; otherwise it only notifies BroadcastHelper.
     */
    private void applyFlagToPackage(int uid, String pkg, long effective) {
        Logger2.logInfo(TAG, "makeFlagEffective: ");
        if (!GameHelper.isPtLoaded()) {
            return;
        }

        try {
            long pkgFlag = getFlag(pkg);
            boolean effectiveFlag = isFlagEffective(pkgFlag, effective);
            if (effectiveFlag || SpUtil.get(context, SP_VM_FLAG,
                    KEY_FLAG_REMOVE_PRX + makePackageKey(uid, pkg), false)) {
                List<AppInfo> serialAppList = InitialData.getInstance(context).getAppList(-1, uid);
                for (AppInfo appInfo : serialAppList) {
                    if (pkg.equals(appInfo.getAppPackageName())) {
                        // The marker is written before installApp and removed after it. If
                        // installApp throws, or the process dies in between, the marker stays and
                        // the next call for this uid and package reinstalls again.
                        SpUtil.put(context, SP_VM_FLAG,
                                KEY_FLAG_REMOVE_PRX + makePackageKey(uid, pkg), true);
                        GameHelper.installApp(context, appInfo, false);
                        SpUtil.remove(context, SP_VM_FLAG, KEY_FLAG_REMOVE_PRX + makePackageKey(uid, pkg));
                        break;
                    }
                }
            } else {
                flagProvider.notifyFlagChanged(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag bits above bit19 through BroadcastHelper. Returns false without calling it
     * when no such bit is set, and also returns false when the call throws. For flag 0x2000000001
     * the masked value is 0x2000000000.
     */
    private boolean updateFlag(final int uid, final String pkg, final long flag) {
        long newFlag = flag & FLAG_NOT0_19;
        Logger2.logVerbose(TAG, "updateFlag: uid = " + uid + " pkg = " + pkg + " flag = "
                + newFlag + ":" + Long.toBinaryString(newFlag) + ":" + describeBits(newFlag));

        boolean result = false;
        if (newFlag != FLAG_NONE) {
            try {
                result = flagProvider.setFlag(uid, pkg, newFlag, false);
                Logger2.logInfo(TAG, "updateFlag: result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the same masking as updateFlag but passes true to setFlag, so the given bits are
     * cleared.
     */
    private boolean clearFlag(final int uid, final String pkg, final long flag) {
        long newFlag = flag & FLAG_NOT0_19;
        Logger2.logVerbose(TAG, "clearFlag: uid = " + uid + " pkg = " + pkg + " flag = "
                + newFlag + ":" + Long.toBinaryString(newFlag) + ":" + describeBits(newFlag));

        boolean result = false;
        if (newFlag != FLAG_NONE) {
            try {
                result = flagProvider.setFlag(uid, pkg, newFlag, true);
                Logger2.logInfo(TAG, "clearFlag: result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean isBit0Set(long flag) {
        return ((flag & FLAG_BIT0) == FLAG_BIT0) ? true : false;
    }

    private boolean isBit1Set(long flag) {
        return ((flag & FLAG_BIT1) == FLAG_BIT1) ? true : false;
    }

    private boolean isFlagBit0Unset(long flag) {
        return (flag & FLAG_BIT0) != FLAG_BIT0;
    }

    /**
     * Returns true when the set call succeeded and pkgFlag has FLAG_IS_EXP64, or when the clear
     * call succeeded and pkgFlag lacks it. With both result bits set the answer is true for any
     * flag; with neither set it is false.
     */
    private boolean isFlagEffective(long flag, long effective) {
        boolean configBit0 = isBit0Set(effective);
        boolean isEffective = false;
        if (configBit0) {
            //flag 中设置了 FLAG_IS_EXP64
            isEffective = (flag & FLAG_IS_EXP64) == FLAG_IS_EXP64;
        }

        boolean configBit1 = isBit1Set(effective);
        if (configBit1) {
            //flag 中未设置 FLAG_IS_EXP64
            isEffective |= (flag & FLAG_IS_EXP64) != FLAG_IS_EXP64;
        }
        return isEffective;
    }

    /**
     * Returns a fixed value for one hard-coded package and 0 for every other package.
     */
    private long getDefaultFlag(int uid, String pkg) {
        if ("in.mohalla.sharechat".equals(pkg)) {
            return 8589934592L;
        }
        return 0;
    }

    /**
     * Falls back to preferences on a map miss and caches the result, including 0. A package with
     * no stored flag is therefore read from preferences only once, until a later parse clears the
     * map.
     */
    private long getFlag(String pkg) {
        synchronized (flagCache) {
            Long value = flagCache.get(pkg);
            if (value == null) {
                long data = loadFlagFromPrefs(pkg);
                flagCache.put(pkg, data);
                return data;
            }
            return value;
        }
    }

    private long loadFlagFromPrefs(String pkg) {
        String prefKey = KEY_ARM64_VM_PKG + pkg;
        return SpUtil.get(context, SP_VM_FLAG, prefKey, 0L);
    }

    /**
     * Builds the key suffix for reinstall markers; for example, uid 10 and pkg "a.b" give
     * "10_a.b".
     */
    private String makePackageKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    /**
     * Collects the apps of every uid from 0 to getMaxUid inclusive, recomputes each app's result
     * with checkFlag, and applies any nonzero result.
     */
    private void checkFlagsAfterUpdate() {
        if (!GameHelper.isPtLoaded()) {
            return;
        }

        Logger2.logInfo(TAG, "checkFlagAfterConfigUpdate: ");
        int maxUid = PlatSdk.getMaxUid(context);
        List<AppInfo> allAppList = new ArrayList<>();
        for (int i = 0; i <= maxUid; i++) {
            List<AppInfo> serialAppList = InitialData.getInstance(context).getAppList(-1, i);
            allAppList.addAll(serialAppList);
        }

        for (AppInfo appInfo : allAppList) {
            String pkg = appInfo.getAppPackageName();
            long flag = checkFlag(appInfo.getUid(), pkg);
            if (hasFlagBits(flag)) {
                applyFlagToApp(appInfo, flag);
            }
        }
    }

    /**
     * Works like applyFlagToPackage, but takes a known AppInfo and ignores any leftover reinstall
     * marker.
     */
    private void applyFlagToApp(AppInfo appInfo, long flag) {
        Logger2.logInfo(TAG, "makeFlagEffective: serial");
        if (!GameHelper.isPtLoaded()) {
            return;
        }

        try {
            String pkg = appInfo.getAppPackageName();
            final int uid = appInfo.getUid();
            long pkgFlag = getFlag(pkg);
            final boolean effectiveFlag = isFlagEffective(pkgFlag, flag);
            if (effectiveFlag) {
                SpUtil.put(context, SP_VM_FLAG,
                        KEY_FLAG_REMOVE_PRX + makePackageKey(uid, pkg), true);
                GameHelper.installApp(context, appInfo, false);
                SpUtil.remove(context, SP_VM_FLAG, KEY_FLAG_REMOVE_PRX + makePackageKey(uid, pkg));
            } else {
                flagProvider.notifyFlagChanged(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when either result bit is set.
     */
    private boolean hasFlagBits(long flag) {
        return (flag & FLAG_BOTH) != FLAG_NONE;
    }


    /**
     * Public form of the check. It still makes the set and clear calls, and returns their result
     * bits (0 to 3). It returns 0 before the first successful pull or while
     * GameHelper.isPtLoaded() is false.
     */
    public long checkFlag(int uid, String pkg) {
        Logger2.logInfo(TAG, "checkFlag:");
        if (!pullSucceeded) {
            return 0;
        }
        if (!GameHelper.isPtLoaded()) {
            return 0;
        }

        long flag = getFlag(pkg);
        if (isFlagBit0Unset(flag)) {
            flag |= getDefaultFlag(uid, pkg);
        }

        long effective = FLAG_NONE;
        if (updateFlag(uid, pkg, flag)) {
            effective |= FLAG_BIT0;
        }

        if (clearFlag(uid, pkg, ~flag)) {
            effective |= FLAG_BIT1;
        }

        return effective;
    }

    private static final String TAG = "VMCapFlagUtil";

    private static final String SP_VM_FLAG = "vm_flag_config";
    private static final String KEY_FLAG_PULL_SUCCESS = "vm_cap_flag_pull_success";
    private static final String KEY_LAST_PULL_TIME = "vm_cap_flag_last_pull_time";
    private static final String KEY_FLAG_REMOVE_PRX = "vm_cap_flag_remove_64bit_pkg_";

    //请求配置项
    private static final String KEY_ARM64_BLACKLIST = "blacklist";

    //远程云控配置版本号
    private static final int CLOUD_API_VERSION = 5;

    //每个包的 flag 在 SP 中的 key 前缀
    private static final String KEY_ARM64_VM_PKG = "vm_cap_flag_pkg_";

    private static final long FLAG_IS_EXP64 = 0x0000002000000000L;//byte5 bit5
    //上报的安装包信息内的key
    private static final String KEY_PKG = "pkg";

    private static final String KEY_VERSION_CODE = "";

    //将 bit0~bit19 清零，1048575 = (1 << 20) - 1
    private static final long FLAG_NOT0_19 = ~1048575;
}
