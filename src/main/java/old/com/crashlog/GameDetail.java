package old.com.crashlog;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app entry of a clone space's app list (see AppListManager). AppDetail extends it; the
 * pickers, the grid and AppConverter fill it. One field per meaning: package in packageName, label
 * in appName, installed/copied APK in savePath, list status ("dstatus") in status, icon file in
 * iconPath and the loaded icon in icon.
 */
public class GameDetail implements Serializable {
    private static final long serialVersionUID = 4839261175543280921L;

    public String id;
    public String packageName;
    public String appName;
    public String versionName;
    public String versionCode;
    public String version;
    public String url;
    public int gameType;
    public int netType;
    public String savePath;
    public String cfgPath;
    public long size;
    public int level;
    public boolean forceUpdate;
    public int cid;
    public int flag;
    public boolean arm64;
    /** List status of the entry ("dstatus"); 4 marks an entry that is left out. */
    public int status;
    /** 1 = the entry comes from a device app picked in a picker. */
    public int sourceType;
    public String iconPath;
    public String iconUrl;
    public transient Drawable icon;
    public transient ApplicationInfo applicationInfo;
    public Object extra;
    public int cachedVersions;
    public int nVersions;
    // Picker bookkeeping written by AddGameActivity / AddGameActivity3.
    public String summary;
    public String remark;
    public String extraInfo;
    public int orderNum;
    public boolean selected;
    public String verFlag;
    public long lastModified;
    public int installType;
    public int runState;
    public boolean patched;
    public String tag1;
    public String tag2;
    public int pid;
    public int flags;
    public String downloadUrl;
    public String md5;
    public int progress;
    public String fileSize;
    public long downloadSize;
    public int downloadState;
    public int sortIndex;
    public boolean updateAvailable;
    public String description;
    public String updateTime;
    public int gameMode;
    public String installFlag;
    private String sortLetters;

    public GameDetail() {
    }

    /** The picker form: (id, versionName, version, appName, packageName, gameType, netType, cachedVersions, nVersions). */
    public GameDetail(String id, String versionName, String version, String appName, String packageName,
                      int gameType, int netType, int cachedVersions, int nVersions) {
        this.id = id;
        this.versionName = versionName;
        this.version = version;
        this.appName = appName;
        this.packageName = packageName;
        this.gameType = gameType;
        this.netType = netType;
        this.cachedVersions = cachedVersions;
        this.nVersions = nVersions;
    }

    /** The AppConverter form. */
    public GameDetail(String id, String packageName, String appName, String url, int gameType, int netType,
                      String savePath, String cfgPath, int size, String version, int level, boolean forceUpdate,
                      String iconPath, int cid) {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.url = url;
        this.gameType = gameType;
        this.netType = netType;
        this.savePath = savePath;
        this.cfgPath = cfgPath;
        this.size = size;
        this.version = version;
        this.level = level;
        this.forceUpdate = forceUpdate;
        this.iconPath = iconPath;
        this.cid = cid;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
