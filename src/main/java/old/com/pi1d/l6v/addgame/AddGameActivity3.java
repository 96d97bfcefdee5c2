/*
 * Lists the installed apps that can be added, with a capped hot section of recommended packages
 * above an alphabetical list, and adds the tapped app through AppListManager. onResume posts
 * message 0, and loadAppList then runs a worker that picks one of two paths: the cache-index path
 * (searchLocalAppNew, plus a background scanAndSaveCache) or the package-manager path
 * (searchLocalApp). fillGameMap runs first on that worker and records which packages to leave out.
 * Workers fill the shared installedGames and recommendedGames lists and reach the UI only through
 * handler messages: 4 for partial counts and 2 when a search ends, while 1 and 0 also come from
 * the broadcast receiver. GameListAdapter reads those lists and uses isRefreshing and pendingCount
 * to decide how many rows exist; a tapped row goes to launchGame, which records the app,
 * broadcasts it to the main list and closes this screen.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.hwtool.sdk.ads.ADMgr;
import com.sgame.android.HookedClickListenerProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.ViewUtils;
import old.com.app.core.addgame.vip.VipManager;
import old.com.excelliance.kxqp.Versioning;
import old.com.crashlog.AppDetail;
import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

import androidx.core.app.ActivityCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddGameActivity3 extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including from
     * worker threads.
     */
    private Context context;
    /**
     * Starts false; updateReceiver acts on the init-finish action only while this is true and
     * clears it again, so one such broadcast schedules at most one message 1.
     */
    private boolean initFinished = false;
    /**
     * While true, GameListAdapter.getCount returns 0, so no row is read while a worker rewrites
     * the lists. loadAppList, message 1 and searchLocalAppNew set it; message 4 with a positive
     * count and the end of a search clear it.
     */
    private boolean isRefreshing = false;
    /**
     * Used here only for toPinyin when searchLocalApp computes sort letters.
     */
    private AppListManager configManager;
    private SortableItemComparator sortComparator;
    private TextView backText;
    private ImageView backImage;
    private TextView noAppText;
    /**
     * Shown when both lists are empty; it stays null when the layout has no add_game_no_apk_text
     * id, so every use checks for null.
     */
    private View noAppLayout;
    private View listLayout;
    private ProgressBar loadingBar;

    private ListView listView;
    /**
     * Set by message 2 when a search ends; onResume consumes it to skip exactly one reload.
     */
    public boolean searchDone = false;
    /**
     * Rows below the recommended section. Slots are reused across runs: a search overwrites the
     * first resultIndex entries, and message 2 removes the leftovers past resultIndex.
     */
    private List<AppDetail> installedGames = new ArrayList<AppDetail>();
    /**
     * Packages to leave out, rebuilt by fillGameMap. A null value marks this app's own package; a
     * non-null value is an already added entry whose status, downloadState and savePath decide
     * whether it is excluded.
     */
    private Map<String, AppDetail> gameMap = new HashMap<String, AppDetail>();
    /**
     * Cache entries keyed by package, filled once by readCacheFile; searchLocalApp takes names and
     * icon files from it.
     */
    private Map<String, CachedAppInfo> cacheEntryMap = new HashMap<String, CachedAppInfo>();
    /**
     * Rows of the hot section, shown above installedGames; both searches clear it before
     * refilling.
     */
    private List<AppDetail> recommendedGames = new ArrayList<AppDetail>();
    private GameListAdapter adapter = new GameListAdapter();
    private boolean isSearching = false;

    /**
     * Shown on the no-cache path by loadAppList and dismissed by message 1 or message 2.
     */
    private Dialog progressDialog = null;
    /**
     * Row count the adapter reports during partial updates; message 4 sets it from arg1, and
     * message 2 resets it to 0 so the full list size applies.
     */
    private int pendingCount = 0;
    /**
     * Number of installedGames slots written by the current search; each search resets it to 0.
     */
    private int resultIndex = 0;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set by the back key or the back image; searchLocalApp stops its loops when it sees it, and
     * both searches clear it at the end.
     */
    private boolean isCancelled = false;
    private AppListManager gameManager;
    // Upper limit of recommended apps shown in the hot section
    private final int maxSelected = 10;
    /**
     * Chooses the search: true runs searchLocalAppNew from the cache index, and false runs
     * searchLocalApp. Inside searchLocalApp it also decides whether missing icons are loaded at
     * once.
     */
    private boolean hasCacheFile;
    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there; workers reach the UI only by posting the what codes 0, 1, 2, 4 and
     * 5.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Message 1 is posted 500 ms after an init-finish broadcast. It dismisses the
                // dialog and hides all rows by setting isRefreshing; only the empty-state layout
                // is updated.
                case 1:
                    CommonUtil.dismissDialog3(progressDialog);
                    isRefreshing = true;
                    if (noAppLayout != null){
                        noAppLayout.setVisibility((installedGames.size() + recommendedGames.size()  == 0)?View.VISIBLE:View.GONE);
                    }
                    break;
                // Message 2 ends a search: the loading bar is hidden and the list container is
                // shown.
                case 2:
                    pendingCount = 0;
                    loadingBar.setVisibility(View.GONE);
                    if (listLayout != null){
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (noAppLayout != null){
                        noAppLayout.setVisibility((installedGames.size() + recommendedGames.size() == 0)?View.VISIBLE:View.GONE);
                    }
                    // Skipped while a refresh is marked, because getCount then reports 0 and the
                    // list is not read. Otherwise stale slots are dropped from the end backwards
                    // so no element shifts; for example, 12 old rows and 8 new ones remove indices
                    // 11 down to 8.
                    if (!isRefreshing) {
                        for (int i = installedGames.size() - 1; i >= resultIndex; i --) {
                            installedGames.remove(i);
                        }
                        // The adapter is attached by the first message that finds none and is only
                        // notified afterwards.
                        if (listView.getAdapter() != null) {
                            adapter.notifyDataSetChanged();
                            Logger2.logError("AddGameActivity", "notifyDataSetChanged MSG_SEARCH_DONE:" + (System.currentTimeMillis() - startTime));
                        } else {
                            listView.setAdapter(adapter);
                        }
                        CommonUtil.dismissDialog3(progressDialog);
                    }
                    searchDone = true;
                    break;
                // Message 4 is a partial update: arg1 is the row count to show while the search
                // continues.
                case 4:
                    pendingCount = msg.arg1;
                    if (msg.arg1 > 0) {
                        isRefreshing = false;
                    } else {
                        installedGames.clear();
                        recommendedGames.clear();
                    }
                    if (listLayout != null){
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (listView.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                        Logger2.logError("AddGameActivity", "notifyDataSetChanged :" + (System.currentTimeMillis() - startTime) + "  " +installedGames.size());
                    } else {
                        // The loading bar is hidden here only when the adapter is attached for the
                        // first time.
                        loadingBar.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 5:
                    // Shows msg.obj as a short toast when it is non-null.
                    String mess = (String)msg.obj;
                    if (mess != null) {
                        Toast.makeText(AddGameActivity3.this, mess, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    // Message 0 starts a load. onResume and the cache-update broadcast remove any
                    // pending copy before posting it, so queued requests collapse into one.
                    loadAppList();
                    break;
                default:
                    break;
            }
        };
    };
    private PackageManager packageManager;
    /**
     * True while a scanAndSaveCache worker runs; loadAppList checks it so a second scan does not
     * start before the first one ends.
     */
    private boolean isChecking = false;
    /**
     * Cache entries in the order built by loadCacheIndex; searchLocalAppNew walks them in this
     * order.
     */
    private ArrayList<CachedAppInfo> cacheEntries;
    /**
     * Maps each package to its position in cacheEntries; scanAndSaveCache uses it to skip packages
     * that are already cached.
     */
    private HashMap<String, Integer> cacheIndexByPackage;

    /**
     * Static, so it outlives this activity, and onCreate clears it. canAddPackage appends each
     * accepted package, which holds the hot section to maxSelected packages.
     */
    public static final LinkedList<String> selectedPackages = new LinkedList<String>();
    /**
     * Recommended packages, walked first by both searches; onCreate replaces the default array
     * with the configured one.
     */
    public static String[] searchPackages = RecommendListUtil.defaultPackages;
    /**
     * Set on the first row tap so that later taps show a toast instead of starting another
     * launchGame.
     */
    private boolean isAdClickBusy;
    /**
     * Taken in onCreate; the timing logs report elapsed milliseconds from it.
     */
    private long startTime;

    /**
     * Catches Error as well as Exception, so an icon that fails to load, even with an
     * OutOfMemoryError, yields null; callers then treat the icon as missing.
     */
    private Drawable loadAppIcon(PackageManager packageManager, PackageInfo packageInfo) {
        try {
            Drawable iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
            return iconDrawable;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a cache entry into a list row, or returns null when gameMap excludes the package or
     * the package is no longer installed. The cached name and icon file are used when both are
     * usable; otherwise every field comes from the package manager.
     */
    private AppDetail buildGameInfo(CachedAppInfo item) {
        String path = GameHelper.getIntance().getInstalledApkPath(item.gameLib);
        // Returns null when the package is in gameMap and is either this app (a null value) or an
        // added entry, not in status 4, that is downloading or whose savePath file exists. An
        // entry with status 4, or with downloadState 0 and a null or missing savePath, is listed
        // again.
        if (gameMap.containsKey(item.gameLib)
                && (gameMap.get(item.gameLib) == null || (gameMap.get(item.gameLib).status != 4
                && (gameMap.get(item.gameLib).downloadState != 0 || (gameMap.get(item.gameLib).savePath != null && (gameMap.get(item.gameLib).savePath == null || new File(gameMap.get(item.gameLib).savePath).exists())))))) {
            return null;
        }

        String gname = item.gameName;
        String glib = item.gameLib;
        String gvname = item.verName;
        int gver = item.verCode;

        Drawable gicon = null;
        // The cached icon file is decoded only if it still exists; a file that fails to decode
        // leaves gicon null.
        if (item.icon != null && new File(item.icon).exists()) {
            Bitmap bm = BitmapFactory.decodeFile(item.icon);
            if (bm != null) {
                gicon = new BitmapDrawable(getResources(), bm);
            }
        }

        PackageInfo packageInfo = null;
        try {
            // An app removed since the cache was written has no package info, so it yields null
            // and is dropped below.
            packageInfo = packageManager.getPackageInfo(item.gameLib, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return null;
        }

        // When either the cached name or the cached icon is missing, all fields are refreshed from
        // the installed package so that name, version and icon match each other.
        if (gicon == null || gname == null) {
            gname = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            glib = packageInfo.packageName;
            gvname = packageInfo.versionName;
            gver = packageInfo.versionCode;
            gicon = loadAppIcon(packageManager, packageInfo);
        }

        // The id is the decimal string of (name + package).hashCode(), so the same name and
        // package always give the same id; the other constructor arguments are the same for every
        // row built in this class.
        AppDetail gameInfo = new AppDetail("" + (gname + glib).hashCode(), gvname, "0", gname, glib, 5, 1, 0, 1);
        gameInfo.versionCode = "" + gver;
        gameInfo.icon2 = gicon;
        gameInfo.sourceType = 1;
        gameInfo.iconPath = gameManager.getIconPath(gameInfo);
        gameInfo.iconUrl = "";
        gameInfo.downloadUrl = "";
        gameInfo.md5 = "";
        gameInfo.progress = 0;
        gameInfo.forceUpdate = false;
        gameInfo.fileSize = "0";
        gameInfo.downloadSize = 0;
        // Points at the installed apk, whose path was fetched before the gameMap check.
        gameInfo.savePath = path;
        gameInfo.downloadState = 0;
        gameInfo.sortIndex = 0;
        gameInfo.updateAvailable = false;
        gameInfo.description = "";
        gameInfo.updateTime = "";
        gameInfo.gameMode = 1;
        gameInfo.installFlag = "1";
        gameInfo.extra = null;
        // Sort letters are copied from the cache entry rather than recomputed as in
        // searchLocalApp.
        gameInfo.setSortLetters(item.getSortLetters());
        return gameInfo;
    }

    /**
     * Loads the app list on a background thread, from the cache file when it exists.
     */
    private void loadAppList() {
        // isSearching is set here on the main thread and cleared at the end of the worker, so a
        // load requested while one is running is dropped rather than queued.
        if (isSearching) {
            return;
        }
        isSearching = true;
        // The worker rewrites the lists that the adapter reads, so the rows are hidden, and the
        // list is told, before it starts. Message 4 or message 2 shows them again.
        isRefreshing = true;
        adapter.notifyDataSetChanged();

        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                // The same cache path is rebuilt in readCacheFile and loadCacheIndex.
                final String cache_list_path = gameManager.getGameResRoot() + "game_res/3rd/config/cache_list.config";
                hasCacheFile = new File(cache_list_path).exists();
                Log.d("AddGameActivity", "isExitCache = " + hasCacheFile + ", isChecking = "+ isChecking);
                // With a cache file, the index is loaded first and a scan for uncached apps then
                // runs on its own worker. This load lists only what the index held when it was
                // read; the scan's additions appear on a later load.
                if (hasCacheFile) {
                    loadCacheIndex();
                    if (!isChecking) {
                        isChecking = true;
                        scanAndSaveCache();
                    }
                } else {
                    // Without a cache file, the entry map is read and the progress dialog is shown
                    // on the main thread; message 1 or message 2 dismisses it.
                    readCacheFile();
                    ThreadPoolRecycler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = LoadingDialogManager.getInstance().showProgress(context, ResourceUtil.getString2(context, "loading"), false);
                        }
                    });
                }

                // fillGameMap starts the search that reads the cache loaded above, so it must come
                // after it; message 2 is posted only once that search has returned.
                fillGameMap();
                handler.sendEmptyMessage(2);

                // Cleared after message 2 is posted, so from then on a new load request is
                // accepted.
                isSearching = false;
            }
        });

    }

    /**
     * Does nothing for a null row. Otherwise everything runs on an I/O worker: recommendation
     * bookkeeping, a statistics upload, writing or queuing the app entry under a wake lock, then a
     * broadcast to the main list and closing this screen.
     */
    private void launchGame(final AppDetail game) {
        if(game == null) {
            return;
        }
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                // When recommendations are enabled, only this package is removed from them;
                // otherwise the grid's shared recommNum collection is emptied if it exists.
                if (GlobalConfig.isRecommendEnabled(context)) {
                    RecommendHelper.removeRecommendApp(game.packageName);
                }else{
                    if(AppShortcutGridAdapter.recommNum!=null){
                        AppShortcutGridAdapter.recommNum.clear();
                    }
                }
                // Records the click with priority key 113000 and a string key from reportByUid for
                // slot 0 and this package.
                StatisticsBuilder.create()
                        .newBean()
                        .withDescription("\u6dfb\u52a0\u754c\u9762\u70b9\u51fb\u5e94\u7528")
                        .withPriKey1(113000)
                        .withStringKey1(AppReportBuilder.reportByUid(context, 0,game.packageName))
                        .uploadImmediate(context);
                // These markers are set before any file work, so they stay set even if that work
                // throws.
                StatisticFlag.recordFirstAddStart(context);
                StatisticsTracker.setSource(0);
                PlatSdk.getInstance().setPendingAdd(true);
                StatisticsTracker.setCurrentPage(game.packageName);
                String packageName = game.packageName;
                try {
                    PowerManager pm = (PowerManager) AddGameActivity3.this.getSystemService(Context.POWER_SERVICE);
                    // A lock left by an earlier call is released before a new one replaces it, so
                    // this screen holds at most one.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    // SCREEN_BRIGHT_WAKE_LOCK with ON_AFTER_RELEASE keeps the screen on while the
                    // apk is copied and the list files are written.
                    wakeLock= pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "AddGameActivity");
                    wakeLock.acquire();

                    String path;
                    // When the manager flags the package, its installed apk is copied first and
                    // the copy's path is used; otherwise the row points at the installed apk.
                    if (gameManager.isFlagSet(AddGameActivity3.this, packageName)) {
                        GameHelper.getIntance().copyInstalledApk(packageName);
                        path = gameManager.getApkPath(packageName);
                    } else {
                        path = GameHelper.getIntance().getInstalledApkPath(packageName);
                    }

                    // A package already in gameMap has its entry rewritten, with type 5, cid 0 and
                    // the new save path, in both the slot-0 default list and the upgrade list. A
                    // new package first gets its icon saved at iconPath and its save path set, and
                    // only then is queued.
                    if (gameMap.containsKey(packageName)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("gtype", String.valueOf(5));
                        map.put("cid", String.valueOf(0));
                        map.put("savepath", path);
                        gameManager.editAppListFileDetail2(game.id, packageName, map, gameManager.getDefaultAppListPath(0));
                        gameManager.editAppListFileDetail2(game.id, packageName, map, gameManager.getUpgradeListPath());
                    } else {
                        // A new app is listed in space 0 (as AddGameActivity does), so the main
                        // list's install (BaseFragment) finds its entry.
                        GameHelper.saveBitmap(GameHelper.drawableToBitmap(game.icon2), game.iconPath);
                        game.savePath = path;
                        gameManager.enqueueAppAdd(game, false);
                    }

                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    // Notify the main list that a game was added
                    Intent broadIntent = new Intent(getPackageName() + AppListManager.dlistActionSuffix);
                    // The action is this app's package name plus dlistActionSuffix, and the extras
                    // carry statusDone and the row converted by AppConverter.
                    broadIntent.putExtra("type", AppListManager.statusDone);
                    broadIntent.putExtra("game", AppConverter.toAppItem(game));
                    sendBroadcast(broadIntent);
                    // The screen is finished here, but the statements after it still run on this
                    // worker.
                    closeActivity();
                    // For one fixed package, a connectivity-change intent is also sent directly to
                    // that package through BroadcastHelper.
                    if ("com.tencent.mm".equals(packageName)){
                        ArrayList<String> list = new ArrayList<>();
                        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                        list.add(("com.tencent.mm"));
                        BroadcastHelper.getInstance().sendToPackages(intent,list);
                    }
                    GameHelper.getIntance().addLoginSdkDefault(context,packageName);
                } catch (Exception e) {
                    // On any failure the lock is released if it is still held, and the screen
                    // stays open because closeActivity was not reached.
                    e.printStackTrace();
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            }
        });

    }

    /**
     * Decides whether a package joins the hot section. Empty and excluded packages are refused,
     * and a package already selected is accepted again. Any other package is accepted and recorded
     * only while fewer than maxSelected (10) are selected and only if it appears in
     * searchPackages. It locks the activity, the same lock that fillGameMap already holds during a
     * search, and Java locks are re-entrant.
     */
    private boolean canAddPackage(String packageName) {
        synchronized (this) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }

            if (SystemAppFilter.isExcludedPackage(context, packageName)) {
                return false;
            }

            if (selectedPackages.contains(packageName)) {
                return true;
            }

            if (selectedPackages.size() >= maxSelected) {
                return false;
            }

            for (String candidate : searchPackages) {
                if (packageName.equals(candidate)) {
                    selectedPackages.add(candidate);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Scans installed apps missing from the cache index and appends them to the cache file.
     */
    private void scanAndSaveCache() {
        // Runs on its own worker with AppListUtils.acquire and release around the scan; isChecking
        // is set again here and cleared at the end.
        ThreadPoolRecycler.executeIo(new Runnable() {

            @Override
            public void run() {
                isChecking = true;
                AppListUtils.acquire(AddGameActivity3.this);
                List<ApplicationInfo> infoList = null;
                try {
                    infoList = AppListUtils.getInstalledAppInfos(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<CachedAppInfo>appCacheList = null;
                if (infoList != null) {
                    for (ApplicationInfo appInfo : infoList) {
                        try {
                            // A package is skipped when it is already indexed, when it is both
                            // supported by AppListUtils and a system app, or when it has no launch
                            // intent.
                            if (cacheIndexByPackage != null && cacheIndexByPackage.containsKey(appInfo.packageName)) {
                                continue;
                            }
                            if (AppListUtils.isSupported(appInfo.packageName)
                                    && SystemAppFilter.isSystemApp(appInfo.flags)) {
                                continue;
                            }

                            if (!SystemAppFilter.hasLaunchIntent(context, appInfo.packageName)) {
                                continue;
                            }
                            // A package removed during the scan throws NameNotFoundException here,
                            // and the catch below skips only that package.
                            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                            String name = packageInfo.packageName;
                            String vername = packageInfo.versionName;
                            int verCode = packageInfo.versionCode;
                            String gname = appInfo.loadLabel(packageManager).toString();
                            Drawable gicon = loadAppIcon(packageManager, packageInfo);

                            // Save the icon to the cache folder
                            String iconPath = gameManager.getGameResRoot() + "game_res/3rd/icon/" +  name + ".png";
                            // Each icon is written as <package>.png under game_res/3rd/icon, so
                            // later loads can decode the file instead of asking the package
                            // manager.
                            Bitmap bitmap = GameHelper.drawableToBitmap(gicon);
                            // An app whose icon cannot become a bitmap is left out of the cache
                            // entirely.
                            if (bitmap == null) {
                                continue;
                            }
                            GameHelper.saveBitmap(bitmap, iconPath);
                            if (appCacheList == null) {
                                appCacheList = new ArrayList<CachedAppInfo>();
                            }
                            CachedAppInfo cacheItem = new CachedAppInfo(name, gname, verCode, vername, iconPath, appInfo.flags);
                            appCacheList.add(cacheItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // All new entries are serialized by CachedAppInfo.toXml, joined, and passed to
                // addCacheAppInfo in one call; when there are no new entries, nothing is written.
                if (appCacheList != null && appCacheList.size() > 0) {
                    StringBuilder itemStr = new StringBuilder();
                    for (int i = 0; i < appCacheList.size(); i++) {
                        itemStr.append(CachedAppInfo.toXml(appCacheList.get(i)));
                    }
                    Log.v("AddGameActivity", itemStr.toString());
                    gameManager.addCacheAppInfo(itemStr.toString());

                }
                AppListUtils.release();
                isChecking = false;
            }
        });
    }

    /**
     * Rebuilds the exclusion map and then runs the chosen search while still holding the activity
     * lock, so two loads cannot run this method at the same time.
     */
    private void fillGameMap() {
        synchronized (this) {
            Logger2.logError("AddGameActivity", "gameMap fill start:" + (System.currentTimeMillis() - startTime));
            // Apps already added (and this app itself) are excluded from the list
            gameMap.clear();
            gameMap.put(getPackageName(), null);
            // When VIP is active, only this app is excluded, so apps already added can be listed
            // and added again.
            if (!VipManager.getInstance().isVipActive(this)) {
                List<AppDetail> installedList = gameManager.getInstalledAppList(false);
                // Entries from getAppsWithFlag are put after the installed list, so for a package
                // in both, the flagged entry's state is what gameMap keeps.
                installedList.addAll(gameManager.getAppsWithFlag(false, true));
                for (AppDetail game : installedList) {
                    gameMap.put(game.packageName, game);
                }
            }
            Logger2.logError("AddGameActivity", "gameMap fill end:" + (System.currentTimeMillis() - startTime));
            if (hasCacheFile) {
                Log.d("AddGameActivity", "updateAppList: searchLocalAppNew");
                searchLocalAppNew();
            } else {
                Log.d("AddGameActivity", "updateAppList: searchLocalApp");
                searchLocalApp();
            }
        }
    }

    /**
     * Builds the list from installed packages, recommended packages first.
     */
    private void searchLocalApp() {
        // Captures isRefreshing at the start. If it was false and becomes true during the run, the
        // loops stop and post message 4 with 0, which empties both lists.
        boolean isRefreshingFlag = isRefreshing;
        resultIndex = 0;

        // The size left by the previous run: that many slots are overwritten before new rows are
        // appended.
        int granularity = installedGames.size();
        try {
            List<ApplicationInfo> infoList = null;
            try {
                infoList = AppListUtils.getInstalledAppInfos(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppListUtils.acquire(this);
            recommendedGames.clear();
            // When app infos are returned, the second pass walks them; if none are returned, it
            // falls back to looking up each searchPackages entry by name.
            int totalCount = -1;
            if (infoList != null && infoList.size() > 0) {
                totalCount = infoList.size();
            } else {
                totalCount = searchPackages.length;
            }
            Map<String, String> pkgMap = new HashMap<String, String>();
            // First pass: recommended packages that can be launched, were not yet seen in this
            // pass and are absent from gameMap.
            for (String item : searchPackages) {
                if (isCancelled) {
                    break;
                }
                if (!isRefreshingFlag && isRefreshing) {
                    Collections.sort(installedGames, sortComparator);
                    handler.removeMessages(4);
                    android.os.Message msg = handler.obtainMessage(4);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    break;
                }
                // Unlike the second pass, any gameMap key excludes the package here, including
                // entries that the second pass would list again.
                if (SystemAppFilter.hasLaunchIntent(context, item)) {
                    if (!pkgMap.containsKey(item)
                            && (!gameMap.containsKey(item))) {
                        String gname = null;
                        String glib = null;
                        String gvname = null;
                        int gver = 0;
                        Drawable gicon = null;
                        try {
                            // Cached name, version and icon file are preferred, and the package
                            // manager fills in whatever is missing.
                            if (cacheEntryMap.containsKey(item)) {
                                CachedAppInfo cacheEntry = cacheEntryMap.get(item);
                                gname = cacheEntry.gameName;
                                glib = cacheEntry.gameLib;
                                gvname = cacheEntry.verName;
                                gver = cacheEntry.verCode;

                                if (cacheEntry.icon != null && new File(cacheEntry.icon).exists()) {
                                    Bitmap bm = BitmapFactory.decodeFile(cacheEntry.icon);
                                    if (bm != null) {
                                        gicon = new BitmapDrawable(getResources(), bm);
                                    }
                                }
                            }
                            PackageInfo packageInfo = packageManager.getPackageInfo(item, 0);
                            // Without a cache file the icon is left null here, and getView loads
                            // it when the row is first shown. With a cache file, a row still
                            // lacking an icon is dropped; a row lacking a name is always dropped.
                            if (gicon == null || gname == null) {
                                if (packageInfo != null) {
                                    gname = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                                    glib = packageInfo.packageName;
                                    gvname = packageInfo.versionName;
                                    gver = packageInfo.versionCode;

                                    if (hasCacheFile) {
                                        gicon = loadAppIcon(packageManager, packageInfo);
                                    }
                                }
                                if (gicon == null && hasCacheFile) {
                                    continue;
                                }
                                if (gname == null) {
                                    continue;
                                }
                            }
                            AppDetail gameInfo = new AppDetail(""
                                    + (gname + glib).hashCode(), gvname, "0",
                                    gname, glib, 5, 1, 0, 1);
                            gameInfo.versionCode = gver + "";
                            gameInfo.icon2 = gicon;
                            gameInfo.sourceType = 1;
                            gameInfo.iconPath = gameManager.getIconPath(gameInfo);
                            gameInfo.iconUrl = "";
                            gameInfo.downloadUrl = "";
                            gameInfo.md5 = "";
                            gameInfo.progress = 0;
                            gameInfo.forceUpdate = false;
                            gameInfo.fileSize = "0";
                            gameInfo.downloadSize = 0;
                            gameInfo.savePath = GameHelper.getIntance().getInstalledApkPath(glib);
                            gameInfo.downloadState = 0;
                            gameInfo.sortIndex = 0;
                            gameInfo.updateAvailable = false;
                            gameInfo.description = "";
                            gameInfo.updateTime = "";
                            gameInfo.gameMode = 1;
                            gameInfo.installFlag = "1";
                            gameInfo.extra = null;
                            // Recording the package stops the second pass from adding the same app
                            // again.
                            pkgMap.put(glib, glib);
                            // The first character of toPinyin(appName), upper-cased, becomes the
                            // sort letter when it is A to Z; any other character files the row
                            // under #.
                            String pinyin = configManager.toPinyin(gameInfo.appName).substring(0, 1).toUpperCase();
                            if (pinyin.matches("[A-Z]")) {
                                gameInfo.setSortLetters(pinyin.toUpperCase());
                            } else {
                                gameInfo.setSortLetters("#");
                            }
                            // Accepted packages join the hot section, and every row that reaches
                            // this point is also written into installedGames, so a recommended app
                            // appears in both sections.
                            if (canAddPackage(gameInfo.packageName)) {
                                recommendedGames.add(gameInfo);
                            }
                            // Overwrites an old slot while any remain, then appends; resultIndex
                            // counts rows either way. For example, with 5 old slots the sixth row
                            // is appended at index 5.
                            if (granularity > resultIndex) {
                                installedGames.set(resultIndex++, gameInfo);
                            } else {
                                resultIndex ++;
                                installedGames.add(gameInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            for (int i = 0; i < totalCount; i++) {
                if (isCancelled) {
                    break;
                }

                if (!isRefreshingFlag && isRefreshing) {
                    Collections.sort(installedGames, sortComparator);
                    handler.removeMessages(4);
                    android.os.Message msg = handler.obtainMessage(4);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    break;
                }
                try {
                    ApplicationInfo gApp = null;
                    // On this branch totalCount equals infoList.size(), so i stays in range.
                    if (infoList != null && infoList.size() > 0) {
                        gApp = infoList.get(i);
                    } else {
                        gApp = packageManager.getApplicationInfo(searchPackages[i], 0);
                    }

                    String gname = null;
                    String glib = null;
                    String gvname = null;
                    int gver = 0;
                    int flags = 0 ;
                    Drawable gicon = null;

                    if (cacheEntryMap.containsKey(gApp.packageName)) {
                        CachedAppInfo cacheEntry = cacheEntryMap.get(gApp.packageName);
                        gname = cacheEntry.gameName;
                        glib = cacheEntry.gameLib;
                        gvname = cacheEntry.verName;
                        gver = cacheEntry.verCode;
                        flags = cacheEntry.flags;
                        if (cacheEntry.icon != null && new File(cacheEntry.icon).exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(cacheEntry.icon);
                            if (bm != null) {
                                gicon = new BitmapDrawable(getResources(), bm);
                            }
                        }
                    }
                    PackageInfo packageInfo = packageManager.getPackageInfo(gApp.packageName, 0);
                    if (packageInfo == null) {
                        continue;
                    }
                    // Supported system apps and packages excluded by SystemAppFilter are skipped.
                    if (AppListUtils.isSupported(gApp.packageName) && SystemAppFilter.isSystemApp(gApp.flags)) {
                        continue;
                    }

                    if (SystemAppFilter.isExcludedPackage(context, gApp.packageName)) {
                        continue;
                    }

                    // Unless both a cached name and a cached icon exist, package, version name and
                    // version code come from the installed package; the label is filled in further
                    // down only if the name is still empty.
                    if (TextUtils.isEmpty(gname) || gicon == null) {
                        glib = packageInfo.packageName;
                        gvname = packageInfo.versionName;
                        gver = packageInfo.versionCode;
                    }
                    if (pkgMap.containsKey(glib)) {
                        continue;
                    }
                    // Same rule as buildGameInfo. This app itself is skipped, and so are added
                    // entries that are downloading or whose savePath file exists. Entries with
                    // status 4, or with a null or missing savePath, are listed again.
                    if (gameMap.containsKey(glib)) {
                        if (gameMap.get(glib) == null) {
                            continue;
                        } else if (gameMap.get(glib).status == 4) {

                        }else if (gameMap.get(glib).downloadState != 0) {
                            continue;
                        }else if (gameMap.get(glib).savePath == null) {

                        }else if (gameMap.get(glib).savePath == null || new File(gameMap.get(glib).savePath).exists()) {
                            continue;
                        }
                    }
                    if (TextUtils.isEmpty(gname)) {
                        gname = gApp.loadLabel(packageManager).toString();
                    }
                    // As in the first pass, without a cache file the icon stays null until getView
                    // loads it.
                    if (gicon == null && hasCacheFile) {
                        gicon = loadAppIcon(packageManager, packageInfo);
                    }
                    AppDetail gameInfo = new AppDetail("" + (gname + glib).hashCode(),
                            gvname, "0", gname, glib, 5, 1, 0, 1);
                    gameInfo.versionCode = gver + "";
                    gameInfo.icon2 = gicon;
                    gameInfo.sourceType = 1;
                    gameInfo.iconPath = gameManager.getIconPath(gameInfo);
                    gameInfo.iconUrl = "";
                    gameInfo.downloadUrl = "";
                    gameInfo.md5 = "";
                    gameInfo.progress = 0;
                    gameInfo.forceUpdate = false;
                    gameInfo.fileSize = "0";
                    gameInfo.downloadSize = 0;
                    // These rows get an empty savePath, whereas first-pass rows and cache rows
                    // store the installed apk path.
                    gameInfo.savePath = "";
                    gameInfo.downloadState = 0;
                    gameInfo.sortIndex = 0;
                    gameInfo.updateAvailable = false;
                    gameInfo.description = "";
                    gameInfo.updateTime = "";
                    gameInfo.gameMode = 1;
                    gameInfo.installFlag = "1";
                    gameInfo.extra = null;

                    // Cancellation and interruption are checked again after the row is built and
                    // before it is written.
                    if (isCancelled) {
                        break;
                    }

                    if (!isRefreshingFlag && isRefreshing) {
                        handler.removeMessages(4);
                        Collections.sort(installedGames, sortComparator);
                        android.os.Message msg = handler.obtainMessage(4);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    String pinyin = configManager
                            .toPinyin(gameInfo.appName).substring(0, 1).toUpperCase();
                    if (pinyin.matches("[A-Z]")) {
                        gameInfo.setSortLetters(pinyin.toUpperCase());
                    } else {
                        gameInfo.setSortLetters("#");
                    }

                    // Only packages with a launch intent become rows; this check comes last, after
                    // the row is built.
                    if (SystemAppFilter.hasLaunchIntent(context, glib)) {
                        // Reuse existing list slots before appending
                        if (granularity > resultIndex) {
                            installedGames.set(resultIndex++, gameInfo);
                        } else {
                            resultIndex ++;
                            installedGames.add(gameInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        AppListUtils.release();

        if (isRefreshingFlag) {
            isRefreshing = false;
        }
        isCancelled = false;
        // Only the prefix written by this run is sorted; the leftovers past resultIndex are
        // trimmed later by message 2.
        Collections.sort(installedGames.subList(0, resultIndex), sortComparator);
    }

    /**
     * Builds the list from the cache index, posting partial updates every few entries.
     */
    private void searchLocalAppNew() {
        // Cache-index search. Recommended packages are looked up through cacheIndexByPackage, then
        // every cache entry is walked in index order, and each row is built by buildGameInfo.
        // Partial counts are posted as message 4 every few rows.
        StringBuilder sb = new StringBuilder();
        sb.append("searchLocalAppNew start:").append((System.currentTimeMillis() - startTime));
        Logger2.logError("AddGameActivity", sb.toString());
        resultIndex = 0;
        int granularity = installedGames.size();
        int batch = 10;
        try {
            AppListUtils.acquire(this);
            // Hides all rows until the first message 4 reports a positive count.
            isRefreshing = true;

            recommendedGames.clear();
            sb = new StringBuilder();
            sb.append("search start:").append((System.currentTimeMillis() - startTime));
            Logger2.logError("AddGameActivity", sb.toString());
            for (String item : searchPackages) {
                // Any gameMap key skips a recommended package; rows reached through the index
                // still pass buildGameInfo's own checks.
                if (gameMap.containsKey(item)) {
                    continue;
                }
                AppDetail gameInfo = null;
                try {
                    if (cacheIndexByPackage.containsKey(item)) {
                        Integer index = cacheIndexByPackage.get(item);
                        CachedAppInfo cacheEntry = cacheEntries.get(index.intValue());
                        gameInfo = buildGameInfo(cacheEntry);
                    }
                    if (gameInfo != null && canAddPackage(gameInfo.packageName)) {
                        recommendedGames.add(gameInfo);
                        // Posts when (recommended count + 1) is a multiple of batch, that is at 9,
                        // 19 and so on recommended rows; arg1 is that count.
                        if ((recommendedGames.size() + 1) % batch == 0) {
                            Logger2.logError("AddGameActivity", "first update:" + (System.currentTimeMillis() - startTime));
                            handler.removeMessages(4);
                            android.os.Message msg = handler.obtainMessage(4);
                            msg.arg1 = recommendedGames.size();
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AddGameActivity", e.getLocalizedMessage());
                }
            }
            sb = new StringBuilder();
            sb.append("white end :").append((System.currentTimeMillis() - startTime));
            Logger2.logError("AddGameActivity", sb.toString());

            int totalCount = -1;
            if (cacheEntries != null && cacheEntries.size() > 0) {
                totalCount = cacheEntries.size();
            } else {
                totalCount = searchPackages.length;
            }
            for (int i =0 ; i< totalCount; i ++) {
                CachedAppInfo cacheEntry = cacheEntries.get(i);

                // An entry becomes a row only if SystemAppFilter does not exclude it, it is not in
                // gameMap and it is not a supported system app; buildGameInfo can still drop it.
                if (!SystemAppFilter.isExcludedPackage(context, cacheEntry.gameLib)) {
                    if (!gameMap.containsKey(cacheEntry.gameLib)) {
                        if (!(AppListUtils.isSupported(cacheEntry.gameLib) && SystemAppFilter.isSystemApp(cacheEntry.flags))){
                            AppDetail gameInfo = buildGameInfo(cacheEntry);
                            if (gameInfo != null) {
                                if (granularity > resultIndex) {
                                    installedGames.set(resultIndex++, gameInfo);
                                } else {
                                    resultIndex ++;
                                    installedGames.add(gameInfo);
                                }
                                // Posts when installed + recommended + 1 is a multiple of batch.
                                // For example, 3 recommended and 6 installed gives (6 + 3 + 1) %
                                // 10 == 0, so 9 rows are posted. The installed list is sorted
                                // before posting so the visible prefix is already in letter order.
                                // Slots past resultIndex still hold the last run's rows, so only
                                // the rows found by this run are counted.
                                if ((resultIndex + recommendedGames.size() + 1) % batch == 0) {
                                    handler.removeMessages(4);
                                    Collections.sort(installedGames.subList(0, resultIndex), sortComparator);
                                    android.os.Message msg = handler.obtainMessage(4);
                                    msg.arg1 = recommendedGames.size() + resultIndex;
                                    handler.sendMessage(msg);
                                    Logger2.logError("AddGameActivity", "currentCount: "+msg.arg1);
                                }

                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("AddGameActivity", e.getLocalizedMessage());
        }
        AppListUtils.release();
        // Message 4 may have cleared isRefreshing already; either way it ends false, so the
        // adapter counts real rows.
        if (isRefreshing) {
            isRefreshing = false;
        }
        isCancelled = false;
        // Final sort over this run's rows before the caller posts message 2.
        Collections.sort(installedGames.subList(0, resultIndex), sortComparator);
    }

    /**
     * Every view and drawable is found by resource name through getIdentifier, so optional pieces
     * are used only when their id is non-zero.
     */
    private void initViews() {
        String packageName = getPackageName();
        backText = (TextView) findViewById(getResources().getIdentifier("add_game_tv_back", "id",
                packageName));
        // The title is the add_game string formatted with app_name.
        backText.setText(String.format(ResourceUtil.getString2(context, "add_game"), ResourceUtil.getString2(context, "app_name")));
        LinearLayout layout = (LinearLayout) findViewById(getResources().getIdentifier("add_main_layout", "id", packageName));
        ViewUtils.setBackgroundColor(layout, ResourceLookup.getColorByName(context, "add_game_full_bg_color"), "add_main_layout");
        View view = ViewUtils.findViewByNameInActivity("add_game_layout_back", this);
        ViewUtils.setBackgroundColor(view, ResourceLookup.getColorByName(this, "add_title_bg"), "add_game_layout_back");
        int id = getResources().getIdentifier("iv_back", "id", getPackageName());
        // With an iv_back image, the back arrow is drawn there and setListeners gives it the click
        // listener. Otherwise the arrow is a left compound drawable on the title text, and no back
        // click listener is set.
        if (id != 0){
            backImage = (ImageView) findViewById(id);
            int drawbleId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            backImage.setImageDrawable(getResources().getDrawable(drawbleId));
        }else {
            int drawableId = getResources().getIdentifier("icon_bar_back", "drawable", packageName);
            backText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableId), null, null, null);
        }
        id = getResources().getIdentifier("add_game_no_apk_text", "id", packageName);
        if (id != 0){
            noAppText = (TextView) findViewById(id);
            id = getResources().getIdentifier("no_installed_app", "string", packageName);
            noAppText.setText(id);
            noAppLayout = findViewById(getResources().getIdentifier("add_game_no_apk_layout", "id", packageName));
        }
        loadingBar = (ProgressBar) findViewById(getResources()
                .getIdentifier("add_game_loading_progressBar", "id", packageName));
        id = getResources().getIdentifier("sg_progressbar_style", "drawable", packageName);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(id));
        listView = (ListView) findViewById(getResources()
                .getIdentifier("add_game_lv", "id", packageName));
        // The list container starts hidden, and message 2 or message 4 shows it.
        id = getResources().getIdentifier("add_game_list_layout", "id", packageName);
        if (id != 0){
            listLayout = findViewById(id);
            if (listLayout != null) {
                listLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The exit animation is zoom_out, looked up by name; the enter animation is 0.
     */
    private void closeActivity() {
        finish();
        int id = getResources().getIdentifier("zoom_out", "anim", getPackageName());
        overridePendingTransition(0, id);
    }

    /**
     * Only the back image and the list's scroll state get listeners here; row clicks are set in
     * getView.
     */
    private void setListeners() {
        if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stop any running search before leaving
                    AddGameActivity3.this.isCancelled = true;
                    closeActivity();
                }
            });
        }
        // lastPosition and lastTop remember where the last loading toast was shown.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastPosition = 0;
            int lastTop = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // When the list comes to rest on its last row while results are still
                        // pending, a loading toast may be shown.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (pendingCount > 0) {
                                View bottomView = view.getChildAt(view.getChildCount() - 1);
                                int top = -1;
                                int[] location = new int[2];
                                bottomView.getLocationOnScreen(location);
                                top = location[1];
                                // Show the loading toast once per new bottom position while results are pending
                                if (view.getLastVisiblePosition() != lastPosition && lastTop != top) {
                                    String temp = view.getContext().getResources()
                                            .getString(view.getContext().getResources().
                                                    getIdentifier("loading", "string", view.getContext().getPackageName()));
                                    Toast.makeText(view.getContext(), temp, Toast.LENGTH_SHORT).show();

                                    // The toast shows again only when the bottom row or its screen
                                    // position has changed. Returning here keeps the remembered
                                    // position, while every other path resets it below.
                                    lastPosition = view.getLastVisiblePosition();
                                    lastTop = top;
                                    return;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                lastPosition = 0;
                lastTop = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Fills cacheEntryMap from the cache XML once, and returns at once when the map is not empty.
     * Each glist element becomes a CachedAppInfo keyed by its glib attribute.
     */
    private void readCacheFile() {
        String cacheDBPath = gameManager.getGameResRoot() + "game_res/3rd/config/cache_list.config";
        File cacheFile = new File(cacheDBPath);
        if (cacheEntryMap.size() > 0) {
            return;
        }
        if(cacheFile.exists()){
            String gDetailStr = "";
            try {
                // The file is read as UTF-8 into one string. On a read error, the string keeps
                // what was read so far, and parsing still runs on it.
                InputStreamReader in = new InputStreamReader(new FileInputStream(cacheFile), "UTF-8");
                BufferedReader br = new BufferedReader(in);
                String tmp =  null;
                while ((tmp = br.readLine())!= null) {
                    gDetailStr = gDetailStr + tmp;
                }
                in.close();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.d("AddGameActivity", "exception ="+ e1.getMessage());
            }

            ByteArrayInputStream stream = null;
            try {
                // An empty or blank file leaves the map empty.
                if(TextUtils.isEmpty(gDetailStr.trim())){
                    return ;
                }
                stream = new ByteArrayInputStream(gDetailStr.getBytes());
            } catch (Exception e) {
                Log.d("AddGameActivity", "parseAppDetails e" + e);
                e.printStackTrace();
                return;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.END_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Only glist start tags are read, and each entry takes its icon file
                            // from the ppath attribute.
                            if ("glist".equalsIgnoreCase(parser.getName())) {
                                String gver = parser.getAttributeValue(null, "gver");
                                String gvname = parser.getAttributeValue(null, "gvname");
                                String gname = parser.getAttributeValue(null, "gname");
                                String glib = parser.getAttributeValue(null, "glib");
                                String savepath = parser.getAttributeValue(null, "savepath");
                                String ppath = parser.getAttributeValue(null, "ppath");
                                String flag = parser.getAttributeValue(null, "flag");

                                int ver = 0;
                                int flagVal = 0;
                                // Both numbers are parsed in one try. A bad gver leaves both ver
                                // and flag at 0, while a bad flag keeps the parsed version; for
                                // example, gver 12 with flag x gives ver 12 and flag 0.
                                try {
                                    ver = Integer.parseInt(gver);
                                    flagVal = Integer.parseInt(flag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                CachedAppInfo gameDetailBeans = new CachedAppInfo(glib, gname, ver, gvname, ppath, flagVal);
                                // A repeated glib replaces the earlier entry.
                                cacheEntryMap.put(glib, gameDetailBeans);
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                stream.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Loads the cached entries and indexes them by package name
    private void loadCacheIndex() {
        String cacheDBPath = gameManager.getGameResRoot() + "game_res/3rd/config/cache_list.config";
        cacheEntries = AppListUtils.loadAppList(context, cacheDBPath);
        // The index is built from the list that prioritizeKnownApps returns, so positions refer to
        // that list.
        cacheEntries = AppListUtils.prioritizeKnownApps(context, cacheEntries);
        cacheIndexByPackage = new HashMap<String, Integer>();
        // A package listed twice maps to its last position.
        for (int i = 0; i < cacheEntries.size(); i++) {
            cacheIndexByPackage.put(cacheEntries.get(i).gameLib,i);
        }

    }
    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1001 goes to ResultHandler, as in onRequestPermissionsResult.
        switch (requestCode) {
            case 1001:
                ResultHandler.getInstance().handleResult(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AddGameActivity", "onCreate: ");
        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTime = System.currentTimeMillis();
        this.context = this;
        // The managers and the comparator are set before the layout is inflated and the views are
        // wired.
        configManager = AppListManager.getInstance();
        sortComparator = new SortableItemComparator();
        setContentView(ResourceUtil.inflateLayout(context, "add_game_main"));
        initViews();
        setListeners();

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.excelliance.kxqp.action.init.finish");
        filter.addAction("com.excelliance.kxqp.action.update.cacheap");
        registerReceiver(updateReceiver, filter);
        gameManager = AppListManager.getInstance();
        // initContext receives this activity before any load, because the first load is only
        // posted in onResume.
        gameManager.initContext(this);
        packageManager = getPackageManager();
        // Replaces the static recommended array and clears the static selection, so the hot
        // section starts empty for this screen.
        searchPackages = RecommendListUtil.getInstance().getRecommendPkgArray(context);
        selectedPackages.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key stops the running search
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            isCancelled = true;
        }
        // The default key handling still runs after the flag is set.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("AddGameActivity", "onRequestPermissionsResult");
        switch (requestCode) {
            case 1001:
                ResultHandler.getInstance().handleResult(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AddGameActivity", "onResume: ");
        // The first resume loads. A resume after a finished search only consumes searchDone, so
        // one return from another screen does not reload, while the next resume does.
        if (searchDone) {
            searchDone = false;
        }else{
            // Any queued message 0 is removed first, so only one load is queued.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }

        // ADMgr is asked for an interstitial on every resume.
        ADMgr.I().ShowInterstitial(null);
    }

    /**
     * Adapter over recommendedGames followed by installedGames. It holds no state of its own and
     * reads the activity's lists and flags on each call.
     */
    private class GameListAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            // Returns zero while refreshing, the partial count while one is pending, and otherwise
            // the sum of both list sizes; for example, 3 recommended and 40 installed give 43
            // rows.
            if (isRefreshing) {
                return 0;
            } else if (pendingCount > 0) {
                return pendingCount;
            }

            return installedGames.size() + recommendedGames.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows from the lists by position, so no item is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recommended apps come first, followed by the other apps grouped by their first letter.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String packageName = getPackageName();
            ViewHolder holder = null;
            // A new row view is inflated by name and its children are cached in a ViewHolder; a
            // recycled view reuses the holder from its tag.
            if (convertView == null) {
                convertView = ResourceLookup.findViewByName(AddGameActivity3.this, "add_game_list_item");
                holder = new ViewHolder();
                holder.headerLayout = convertView.findViewById(convertView.getResources()
                        .getIdentifier("game_item_header_layout", "id",
                                packageName));
                holder.headerText = (TextView) convertView.findViewById(convertView.getResources()
                        .getIdentifier("game_item_header", "id",
                                packageName));
                holder.itemLayout = convertView.findViewById(convertView.getResources()
                        .getIdentifier("game_item_ll", "id",
                                packageName));

                holder.header2Layout = convertView.findViewById(convertView.getResources()
                        .getIdentifier("game_item_header2_layout", "id",
                                packageName));
                holder.header2Text = (TextView) convertView.findViewById(convertView.getResources()
                        .getIdentifier("game_item_header2", "id",
                                packageName));
                holder.iconView = (ImageView) convertView.findViewById(convertView.getResources()
                        .getIdentifier("add_game_iv", "id",
                                packageName));
                // A default icon is set when the view is created, and each bind replaces it.
                int iconId = getResources().getIdentifier("default_icon", "drawable", packageName);
                holder.iconView.setImageDrawable(getResources().getDrawable(iconId));
                holder.nameText = (TextView) convertView
                        .findViewById(convertView.getResources().getIdentifier("add_game_tv", "id",
                                packageName));
                holder.addButton = convertView.findViewById(convertView.getResources()
                        .getIdentifier("add_game_btn", "id", packageName));
                // The add button's own background is removed. The button_add icon is then applied
                // as the background of an ImageButton or as the top drawable of a Button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.addButton.setBackground(null);
                }else{
                    holder.addButton.setBackgroundDrawable(null);
                }
                int addIcon = ResourceLookup.getDrawableId(convertView.getContext(), "button_add");
                if (holder.addButton instanceof ImageButton) {
                    Versioning.setBackgroundDrawable(addIcon, holder.addButton, convertView.getContext());
                } else if (holder.addButton instanceof Button) {
                    ((Button)holder.addButton).setCompoundDrawablesWithIntrinsicBounds(null, convertView.getResources().getDrawable(addIcon), null, null);
                }
                holder.dividerView = convertView.findViewById(convertView.getResources()
                        .getIdentifier("list_divider", "id", packageName));
                convertView.setTag(holder);
                // add selector for list item
                int itemSelector = ResourceLookup.getDrawableId(convertView.getContext(), "app_list_item_selector");
                if (itemSelector != 0) {
                    Versioning.setBackgroundDrawable(itemSelector, holder.itemLayout, getResources());
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int sec = 0, secPos = 0, nextSecPos = 0;

            // Positions below recommendedGames.size() are hot rows. Position 0 carries the hot
            // header with the count, and dividers separate all hot rows but the last.
            if (position < recommendedGames.size()) {
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    int id = getResources().getIdentifier("hot_app", "string", packageName);
                    String headerStr = getResources().getString(id);
                    holder.header2Text.setText(headerStr + "(" + recommendedGames.size() + ")");
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }

                if (position < recommendedGames.size() - 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }

                // A missing icon is loaded from the package manager and stored on the row, so
                // later redraws reuse it.
                if (recommendedGames.get(position).icon2 == null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(recommendedGames.get(position).packageName, 0);
                        if (packageInfo != null) {
                            recommendedGames.get(position).icon2 = loadAppIcon(packageManager, packageInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(recommendedGames.get(position).icon2);
                holder.nameText.setText(recommendedGames.get(position).appName);
            } else {
                // Other rows map to installedGames at position minus the recommended count; with 3
                // recommended, list position 5 is installed row 2.
                AppDetail game = installedGames.get(position - recommendedGames.size());
                sec = getSectionForPosition(position - recommendedGames.size());
                nextSecPos = getSectionForPosition(
                        (position - recommendedGames.size()) + 1);
                secPos = getPositionForSection(sec);
                // A row starts a section when it is the first installed row with its sort letter,
                // and that row shows the letter header.
                if (position - recommendedGames.size() == secPos) {
                    // The first installed row also shows the group header, with the installed
                    // count: all_app when there is no hot section, other_app otherwise.
                    if (position - recommendedGames.size() == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.headerText.setText(game.getSortLetters().substring(0, 1));

                        if (recommendedGames.size() == 0) {
                            int id = getResources().getIdentifier("all_app", "string", packageName);
                            String title = getResources().getString(id);
                            holder.header2Text.setText(title + "("
                                    + installedGames.size() + ")");
                        } else {
                            int id = getResources().getIdentifier("other_app", "string", packageName);
                            String title = getResources().getString(id);
                            holder.header2Text.setText(title + "("
                                    + installedGames.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(game.getSortLetters().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }

                // nextSecPos is the next row's letter code, or -1 past the last row. The divider
                // shows only when the next row is not the first of its letter, that is, when it
                // shares this row's letter; the last row overall and the last row of each letter
                // get none.
                if (nextSecPos >= 0 && getPositionForSection(nextSecPos) != (position - recommendedGames.size()) + 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }

                if (installedGames.get(position - recommendedGames.size()).icon2 == null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(installedGames.get(position - recommendedGames.size()).packageName, 0);
                        if (packageInfo != null) {
                            installedGames.get(position - recommendedGames.size()).icon2 = loadAppIcon(packageManager, packageInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(installedGames.get(position
                        - recommendedGames.size()).icon2);
                holder.nameText.setText(installedGames.get(position
                        - recommendedGames.size()).appName);
            }
            // The add button takes no clicks, so a tap anywhere on the row reaches the item
            // layout's listener.
            holder.addButton.setClickable(false);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // While a launch is in progress, further taps only show the
                    // toast_adv_animation message.
                    if (isAdClickBusy) {
                        ToastUtils.showToast(context, "toast_adv_animation");
                        return;
                    }
                    isAdClickBusy = true;
                    AppDetail appDetail;
                    // When the row is tapped, the app is looked up again in the current lists,
                    // using the position captured when the view was bound.
                    if(position < recommendedGames.size()){
                        appDetail = recommendedGames.get(position);
                    }else{
                        appDetail = installedGames.get(position - recommendedGames.size());
                    }
                    launchGame(appDetail);
                }
            });
            HookedClickListenerProxy.hookOnClickListener(holder.itemLayout);
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section of a row is the character code of its first sort letter, or -1 when the
            // index is past installedGames; for example, a row filed under B gives 66.
            if (position < installedGames.size()) {
                return installedGames.get(position).getSortLetters().charAt(0);
            }
            return -1;
        }

        @Override
        public int getPositionForSection(int sec) {
            // Scans from the top and returns the first installed index whose upper-cased first
            // sort letter equals the section code, or -1 when none matches.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = installedGames.get(i).getSortLetters().toUpperCase();
                char firstChar = sortStr.charAt(0);
                if (firstChar == sec) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Child views of one list row, stored in the row's tag.
     */
    class ViewHolder {
        View headerLayout;
        View header2Layout;
        TextView headerText;
        TextView header2Text;
        ImageView iconView;
        TextView nameText;
        View itemLayout;
        View addButton;
        View dividerView;
    }

    // Refreshes the list when initialisation finishes or the app cache changes
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are handled, and an intent without an action is ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // Schedules message 1 after 500 ms, dropping any pending one so that several
            // broadcasts give one update.
            if (initFinished && intent.getAction().equals("com.excelliance.kxqp.action.init.finish")) {
                initFinished = false;
                String pkg = intent.getStringExtra("pkg");
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
            }else if(intent.getAction().equals("com.excelliance.kxqp.action.update.cacheap")){
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            }
        }
    };
}
