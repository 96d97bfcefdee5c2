/*
 * Holds the data for one selectable app or game entry: package, name, icon bitmap and path,
 * install path, a flag string, game type and id, sort id, download status and progress, play time,
 * and several loosely typed promotion strings. Values come in through the two full constructors or
 * the setters, and are read back through getters or, for the public fields, directly. The copy
 * constructor clones a subset of these fields into a new entry. isShortcut derives its answer from
 * the digits in the flag string, and the static string constants are preference keys that nothing
 * in this class reads.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 选择应用程序包含应用信息
 */
public class AppInfo {
    private String appPackageName;// 包名
    private String appName;// 应用程序名
    private Bitmap appIcon;// 应用程序图标
    private String iconPath;// 应用程序图标存放路径
    private String path;
    /**
     * Free-form text whose digits isShortcut parses as a bit mask.
     */
    private String flag;
    private String gameType;
    private String gameId;
    private boolean isNew;
    private int size;

    /**
     * Written by setAppStatus and read by getDownloadStatus; the copy constructor carries it over.
     */
    private int appStatus;
    /**
     * Written by setAppProgress and read by getDownloadProgress; the copy constructor carries it
     * over.
     */
    private int appProress;
    private int playTime;
    /**
     * Set only through the constructors, since no setter exists, so it stays fixed for the entry
     * unless it is copied.
     */
    private long sortId;
    private boolean forceUpdate;
    public int appType;
    public int cid;
    public String adt;
    public String adp;
    public String getime;
    public String promsg;
    public String proic;
    public int advIconIndex ;
    private boolean isPreToList;
    private int uid;
    public int count;
    public boolean rename;
    private boolean isAnima;
    private boolean arm64;

    /**
     * Stored only by the two full constructors; the copy constructor leaves it null, and toString
     * prints it.
     */
    private Context context;

    /**
     * Preference key names exposed for other code; this class neither reads nor writes them.
     */
    public static final String APP_COUNT = "pref_key_app_count";
    public static final String APP_SHORTCUT_COUNT = "pref_key_app_shortcut_count";
    //已经配置好shortcut的应用
    public static final String APP_SHORTCUT_INSTALLED = "pref_key_shortcut_installed";
    //应用shortcut设置Changed
    public static final String APP_SHORTCUT_CHANGED = "pref_key_shortcut_changed";
    //游戏置顶
    public static final String APP_SHORTCUT_GAME_LIST_PRIORITY = "pref_key_shortcut_game_list_priority";
    public static final String APP_SHORTCUT_GAME_NEVER_REMIND = "pref_key_shortcut_games_never_remind";

    public AppInfo(Context context) {
    }

    /**
     * 应用信息初始化
     *
     * @param packageName
     * @param appName
     * @param appIcon
     * @param path
     * @param flag
     */
    public AppInfo(Context context, String packageName, String appName, Bitmap appIcon, String iconPath, String path, String flag, String type, String id, long sortId) {
        this.context = context;
        this.appPackageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = type;
        this.gameId = id;
        this.sortId = sortId;
    }

    /**
     * Does the same as the ten-argument constructor and also stores the five promotion strings.
     * Assigning adp before adt does not change the result.
     */
    public AppInfo(Context context, String packageName, String appName, Bitmap appIcon, String iconPath, String path, String flag, String type, String id, long sortId,
            String adt, String adp, String getime, String promsg, String proic) {
        this.context = context;
        this.appPackageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = type;
        this.gameId = id;
        this.sortId = sortId;

        this.adp = adp;
        this.adt = adt;
        this.getime = getime;
        this.promsg = promsg;
        this.proic = proic;

    }

    /**
     * Copies identity, paths, flag, game fields, sort id, play time, download status and progress,
     * appType, cid, the promotion strings, isPreToList and uid. context, isNew, size, forceUpdate,
     * advIconIndex, count, rename, isAnima and arm64 are left at their defaults.
     */
    public AppInfo(AppInfo appInfo) {
        this.appPackageName = appInfo.getAppPackageName();
        this.appName = appInfo.getAppName();
        // The Bitmap reference is shared, not duplicated, so recycling it affects both entries.
        this.appIcon= appInfo.getAppIcon();
        this.iconPath = appInfo.getAppIconPath();
        this.path = appInfo.getPath();
        this.flag = appInfo.getFlag();
        this.gameType = appInfo.getGameType();
        this.gameId = appInfo.getGameId();
        this.playTime = appInfo.getPlayTime();
        this.sortId = appInfo.getSortId();
        this.playTime = appInfo.getPlayTime();
        this.appStatus = appInfo.getDownloadStatus();
        this.appProress = appInfo.getDownloadProgress();
        this.appType = appInfo.appType;
        this.cid = appInfo.cid;
        this.adp = appInfo.adp;
        this.adt = appInfo.adt;
        this.getime = appInfo.getime;
        this.promsg = appInfo.promsg;
        this.proic = appInfo.proic;
        this.isPreToList = appInfo.isPreToList;
        this.uid = appInfo.uid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setAdt(String adt) {
        this.adt = adt;
    }

    public void setAdp(String adp) {
        this.adp = adp;
    }

    public void setGetime(String getime) {
        this.getime = getime;
    }

    public void setPromsg(String promsg) {
        this.promsg = promsg;
    }

    public void setProic(String proic) {
        this.proic = proic;
    }

    public int getCid() {
        return cid;
    }

    public String getAdt() {
        return adt;
    }

    public String getAdp() {
        return adp;
    }

    public String getGetime() {
        return getime;
    }

    public String getPromsg() {
        return promsg;
    }

    public String getProic() {
        return proic;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdatee) {
        forceUpdate = forceUpdatee;
    }

    /**
     * 设置应用程序包名
     *
     * @param appPackageName 应用程序包名
     */
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * 获取应用程序包名
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * 设置应用程序名字名
     *
     * @param appName 应用程序名字
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 获取应用程序图标存放路径
     */
    public String getAppIconPath() {
        return this.iconPath;
    }

    /**
     * 获取应用程序名字
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置应用程序图标
     *
     * @param appIcon 图标
     */
    public void setIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * 设置应用程序图标存放路径
     *
     * @param iconPath 图标路径
     */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Returns the same field as getAppIconPath.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * 获取应用程序图标
     */
    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * 判断应用是否存在快捷方式
     */
    public boolean isShortcut() {
        // A null flag counts as a shortcut.
        if (flag == null) {
            return true;
        }
        if (flag != null && flag.length() > 0) {
            // Strips every non-digit, so "v256x" becomes "256". A flag with no digits becomes "",
            // and a digit run beyond int range is too large; both make parseInt throw
            // NumberFormatException.
            String temp = flag.replaceAll("[^0-9]", "");
            int intType = Integer.parseInt(temp);
            // Tests the bit of value 256: "256" or "768" gives true, while "255" or "512" gives
            // false.
            if ((intType & 256) != 0) {
                return true;
            }
        }
        // Reached for an empty flag or when that bit is clear.
        return false;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isNewApp() {
        return isNew;
    }

    /**
     * Read back through isNewApp.
     */
    public void setNew(boolean ne) {
        this.isNew = ne;
    }

    public int getAppSize() {
        return size;
    }

    public void setAppSize(int size) {
        this.size = size;
    }

    public void setAppStatus(int value) {
        this.appStatus = value;
    }

    public void setAppProgress(int value) {
        this.appProress = value;
    }

    /**
     * Returns the value last given to setAppStatus, or one copied from another entry.
     */
    public int getDownloadStatus() {
        return appStatus;
    }

    public int getDownloadProgress() {
        return appProress;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getSortId() {
        return sortId;
    }

    public boolean isPreToList() {
        return isPreToList;
    }

    public void setPreToList(boolean preToList) {
        isPreToList = preToList;
    }


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isAnima() { return isAnima;}

    public void setIsAnima(boolean isAnima) { this.isAnima = isAnima;}

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    @Override
    public String toString() {
        // Lists every field, including context and the Bitmap through their own toString, under a
        // fixed label that differs from the class name.
        return "ExcellianceAppInfo{" +
                "context=" + context +
                ", gameId='" + gameId + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIcon=" + appIcon +
                ", iconPath='" + iconPath + '\'' +
                ", path='" + path + '\'' +
                ", flag='" + flag + '\'' +
                ", gameType='" + gameType + '\'' +
                ", isNew=" + isNew +
                ", size=" + size +
                ", appStatus=" + appStatus +
                ", appProress=" + appProress +
                ", playTime=" + playTime +
                ", sortId=" + sortId +
                ", forceUpdate=" + forceUpdate +
                ", appType=" + appType +
                ", cid=" + cid +
                ", adt='" + adt + '\'' +
                ", adp='" + adp + '\'' +
                ", rename=" + rename +
                ", getime='" + getime + '\'' +
                ", promsg='" + promsg + '\'' +
                ", proic='" + proic + '\'' +
                ", advIconIndex=" + advIconIndex +
                ", isPreToList=" + isPreToList +
                ", uid=" + uid +
                ", count=" + count +
                ", isAnima=" + isAnima +
                ", arm64=" + arm64 +
                '}';
    }
}
