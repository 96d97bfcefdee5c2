/*
 * Lists the device's launchable apps that have not yet been added, with recommended "hot" apps
 * first and the rest grouped under sort letters, and adds the app the user taps. A refresh runs on
 * an I/O thread. It reads the cache config either as an ordered index or as a map, rebuilds the
 * map of already-added packages, and fills hotApps and localApps, sometimes posting progress as it
 * goes. The main-thread handler then shows the rows. Background passes and the handler share the
 * lists, localIndex, totalCount and isScanning, and the adapter reads all of them. A tap passes
 * two checks and then runs addGame, which installs the app, records it and posts a rescan;
 * broadcasts from other components also trigger rescans or refreshes.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import java.util.zip.ZipFile;

import old.com.crashlog.AppDetail;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;
import old.com.crashlog.PlatSdk;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.Versioning;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddGameActivity extends Activity {
    /**
     * While true, the first init-finish broadcast triggers a rescan; the receiver clears the flag
     * when it acts, so later ones are ignored.
     */
    private boolean waitingForInit = false;
    /**
     * Set while a scanInstalledApps task is running, so refreshList does not start a second one
     * while the first is still writing to the cache.
     */
    private boolean isChecking = false;
    /**
     * Shared app-list store, taken from AppListManager.getInstance() in onCreate; it supplies
     * every path and every read or write of the added-app lists.
     */
    private AppListManager gameRepository;
    /**
     * Set when a pass finishes (message 2) so that the next onResume does not start another
     * refresh straight away; onResume clears it again.
     */
    public boolean skipNextResume = false;
    /**
     * Rows for the lower, letter-grouped section. A pass overwrites slots from 0 up to localIndex
     * in place, so slots past localIndex may still hold rows from the previous pass until message
     * 2 trims them.
     */
    private List<AppDetail> localApps = new ArrayList<>();
    private SortableItemComparator comparator;
    /**
     * Packages that are already added, keyed by package name. updateAppList maps this app's own
     * package to null, so that key is present but has no record.
     */
    private Map<String, AppDetail> installedApps = new HashMap<>();
    /**
     * Package name to cached details, parsed once from the cache config by loadCacheListFile;
     * searchLocalApps prefers these names and icon files over PackageManager lookups.
     */
    private Map<String, CachedAppInfo> cachedAppDetails = new HashMap<>();
    private PackageManager packageManager;
    /**
     * While true the adapter reports zero rows, so a pass can rewrite the lists without the
     * ListView reading half-updated data. searchLocalApps also reads a change in this flag as a
     * signal to stop early.
     */
    private boolean isScanning = false;
    /**
     * Number of rows found so far by a pass still running, taken from message 4. While it is above
     * zero the adapter shows exactly that many rows; message 2 resets it to 0.
     */
    private int totalCount = 0;
    /**
     * Count of slots in localApps that the current pass has filled; only localApps[0, localIndex)
     * are sorted and kept.
     */
    private int localIndex = 0;
    private Context context;
    /**
     * Whether the cache config file existed when refreshList last checked. It selects
     * searchLocalAppsFromCache over searchLocalApps and decides whether icons are loaded eagerly.
     */
    private boolean cacheExists;
    /**
     * Screen-bright lock held while addGame copies and installs an APK; each path through addGame
     * releases it and sets it back to null.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Recommended package names; onCreate replaces the default list with the one from
     * RecommendListUtil. Only packages in this array can become hot apps.
     */
    public static String[] targetPackages = RecommendListUtil.defaultPackages;
    /**
     * Cache entries in the order returned by prioritizeKnownApps. cacheIndexByPackage maps each
     * package name to its position in this list.
     */
    private ArrayList<CachedAppInfo> cacheEntries;
    private HashMap<String, Integer> cacheIndexByPackage;
    /**
     * Animation shown while addGame runs; onLoadComplete ends it, either from message 2 or one
     * second after a rejected APK.
     */
    private AddAnimView loadingDialog;
    private AppListAdapter adapter = new AppListAdapter();
    /**
     * Same AppListManager singleton as gameRepository, used here only to turn app names into
     * pinyin for the sort letters.
     */
    private AppListManager pinyinHelper;
    private long startTime;
    public static final String[] excludedPackages = {"com.google.android.gms", "com.qihoo360.mobilesafe"};
    /**
     * Hot packages picked so far, capped at maxHotCount by selectHotPackage. The list is static,
     * so it outlives the activity, and onCreate clears it.
     */
    public static final LinkedList<String> selectedPackages = new LinkedList<>();
    private final int maxHotCount = 10;
    /**
     * Set by the back key or the back control; both search loops stop when they see it, and each
     * search resets it to false when it ends.
     */
    private boolean cancelled = false;
    private AppDetail clickedApp;
    /**
     * Time of the last row tap that was accepted, used by isRecentlyClicked.
     */
    private long lastClickTime;
    /**
     * True while a refreshList task is running, so that overlapping refresh requests are dropped
     * rather than queued.
     */
    private boolean isRefreshing = false;
    private ProgressDialog progressDialog;
    private Dialog dialog = null;
    /**
     * Rows for the hot section, shown above localApps; each pass rebuilds it from targetPackages.
     */
    private List<AppDetail> hotApps = new ArrayList<>();
    /**
     * Created during activity construction on the main thread, so every case below runs there.
     * Background tasks only post messages to it. The codes are: 0 refresh, 1 rescan after an add,
     * 2 pass finished, 3 poll a running game, 4 progress, 5 toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 1:
                    // Rows are hidden and the adapter is notified before the I/O task starts,
                    // because updateAppList rewrites the lists the adapter reads; message 2 shows
                    // them again.
                    AddGameActivity.this.dismissDialogs();
                    AddGameActivity.this.isScanning = true;
                    adapter.notifyDataSetChanged();
                    ThreadPoolRecycler.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            AddGameActivity.this.updateAppList();
                            AddGameActivity.this.handler.sendEmptyMessage(2);
                        }
                    });
                    // This uses localApps as it was before the rescan; message 2 sets the empty
                    // view again from the new sizes.
                    if (noAppLayout != null)
                        noAppLayout.setVisibility(localApps.size() == 0 ? View.VISIBLE : View.GONE);
                    // arg1 0 marks a successful add, set by addGame or by the add-list-done
                    // broadcast. Only then is the download-list action broadcast with the
                    // downloading status.
                    if (message.arg1 == 0) {
                        Intent intent = new Intent(getPackageName() + AppListManager.dlistActionSuffix);
                        intent.putExtra("type", AppListManager.statusDownloading);
                        sendBroadcast(intent);
                    }
                    break;
                case 2:
                    // Clearing totalCount makes getCount fall back to the sizes of the two lists.
                    totalCount = 0;
                    loadingBar.setVisibility(View.GONE);
                    if (listLayout != null)
                        listLayout.setVisibility(View.VISIBLE);
                    if (noAppLayout != null)
                        noAppLayout.setVisibility(((localApps.size() + hotApps.size()) == 0) ? View.VISIBLE : View.GONE);
                    // The trim and list update are skipped when a pass left isScanning set.
                    // Otherwise the previous pass's tail is dropped: for example, if the last pass
                    // left 12 rows and this one filled 8 (localIndex 8), rows 11 down to 8 are
                    // removed.
                    if (!isScanning) {
                        for (int i = localApps.size() - 1; i >= localIndex; --i) {
                            localApps.remove(i);
                        }
                        // The adapter is attached on the first completed pass; after that, the
                        // existing binding is only notified.
                        if (listView.getAdapter() != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setAdapter(adapter);
                        }
                    }
                    if (loadingDialog != null) {
                        loadingDialog.onLoadComplete();
                    }
                    skipNextResume = true;
                    break;
                case 3:
                    // While the process recorded as the current game is alive, this re-posts
                    // itself every 10 seconds with the same obj. Once the process is gone, a
                    // rescan is posted 500 ms later.
                    if (message.obj != null && isGameRunning((String) message.obj)) {
                        Message newMessage = handler.obtainMessage(3);
                        newMessage.obj = message.obj;
                        handler.sendMessageDelayed(newMessage, 10000);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 4:
                    // arg1 is the number of rows found so far, for example 3 hot plus 6 local
                    // gives 9. A value of 0, which searchLocalApps sends when it stops early,
                    // clears both lists.
                    totalCount = message.arg1;
                    if (totalCount <= 0) {
                        localApps.clear();
                        hotApps.clear();
                    } else {
                        // A positive count shows rows while the pass continues. getCount then
                        // returns exactly that count, so stale slots beyond it stay hidden.
                        isScanning = false;
                    }
                    if (listLayout != null)
                        listLayout.setVisibility(View.VISIBLE);
                    if (listView.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 5:
                    // Lets background code, such as the classes.dex check in addGame, show a toast
                    // through the main thread.
                    String msgPrompt = (String) message.obj;
                    if (msgPrompt != null) {
                        Toast.makeText(AddGameActivity.this, msgPrompt, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    refreshList();
                    break;
            }
        }
    };
    private ListView listView;
    private ImageView backButton;
    private TextView titleText;
    private View noAppLayout;
    private ProgressBar loadingBar;
    private View listLayout;
    private TextView noAppText;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored; every branch below matches on the action
            // string.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // Pending poll (3) and rescan (1) messages are removed first, so one init-finish
            // broadcast leaves exactly one rescan queued, 500 ms later.
            if (waitingForInit && intent.getAction().equals("com.excelliance.kxqp.action.init.finish")) {
                waitingForInit = false;
                intent.getStringExtra("pkg");
                handler.removeMessages(3);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
            } else if (intent.getAction().equals("com.excelliance.kxqp.action.update.cacheap")) {
                // Removing any pending refresh before posting collapses a burst of cache-update
                // broadcasts into one refreshList call; refreshList also drops calls while one is
                // running.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            } else if ((AddGameActivity.this.context.getPackageName() + ".b64.action.addList.done").equals(intent.getAction())) {
                Log.d("AddPrivGameActivity", "boadcast .b64.action.addList.done from=" + intent.getIntExtra("from", -1));
                if (intent.getIntExtra("from", -1) == 2) {
                    String packageName = intent.getStringExtra("pkg");
                    handler.removeMessages(1);
                    Message message = handler.obtainMessage(1);
                    message.arg1 = 0;
                    message.obj = packageName;
                    handler.sendMessageDelayed(message, 500);
                }
            }
        }
    };

    /**
     * Returns null instead of throwing when loading the icon fails, including on an Error such as
     * running out of memory while decoding. Callers treat null as "no icon" and either skip the
     * app or let getView retry.
     */
    private Drawable loadIcon(final PackageManager package2, final PackageInfo packageInfo) {
        try {
            return packageInfo.applicationInfo.loadIcon(package2);
        } catch (Error throwable) {
            throwable.printStackTrace();
        } catch (Throwable throwable2) {
            throwable2.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a row from a cache entry, or returns null. It returns null when the package is
     * already added and its record is still in use, or when PackageManager no longer knows the
     * package, that is, it was uninstalled after being cached.
     */
    private AppDetail createAppInfo(final CachedAppInfo cachedAppInfo) {
        AppDetail yInfo = null;
        String apkPath = GameHelper.getIntance().getInstalledApkPath(cachedAppInfo.gameLib);
        // A row is offered when the package is not in installedApps, or when its record has status
        // 4, or when it has installType 0 and no savePath or a savePath whose file is gone. A key
        // mapped to null, such as this app's own package, fails every branch, so it gets no row.
        if (!installedApps.containsKey(cachedAppInfo.gameLib) || ((installedApps.get(cachedAppInfo.gameLib) != null &&
                (installedApps.get(cachedAppInfo.gameLib).status == 4 || (
                        installedApps.get(cachedAppInfo.gameLib).installType == 0 &&
                        (installedApps.get(cachedAppInfo.gameLib).savePath == null || (
                                installedApps.get(cachedAppInfo.gameLib).savePath != null &&
                                !new File(installedApps.get(cachedAppInfo.gameLib).savePath).exists())))))
                )) {
            String appName = null;
            String pname = null;
            String verName = null;
            int verCode = 0;
            Drawable icon = null;
            appName = cachedAppInfo.gameName;
            pname = cachedAppInfo.gameLib;
            verName = cachedAppInfo.verName;
            verCode = cachedAppInfo.verCode;
            // The icon comes from the PNG the cache entry points to; a missing or undecodable file
            // leaves icon null and forces the fallback below.
            if (cachedAppInfo.icon != null && new File(cachedAppInfo.icon).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cachedAppInfo.icon);
                if (bitmap != null) {
                    Resources resources = getResources();
                    icon = new BitmapDrawable(resources, bitmap);
                }
            }

            PackageInfo info = null;
            try {
                info = packageManager.getPackageInfo(cachedAppInfo.gameLib, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (info == null) {
                return null;
            }

            // If either the cached icon or the cached name is missing, name, package, version and
            // icon are all taken from PackageManager, so the cached values for this row are
            // dropped together.
            if (icon == null || appName == null) {
                if (info != null) {
                    appName = info.applicationInfo.loadLabel(packageManager).toString();
                    pname = info.packageName;
                    verName = info.versionName;
                    verCode = info.versionCode;
                    icon = loadIcon(packageManager, info);
                }
            }

            // The id is the decimal string of the hash of name plus package, so the same app gets
            // the same id on every pass as long as its name does not change.
            yInfo = new AppDetail("" + (appName + pname).hashCode(), verName, "0", appName, pname, 1, 1, 0, 1);

            yInfo.versionCode = "" + verCode;
            yInfo.icon2 = icon;
            yInfo.sourceType = 1;
            yInfo.iconPath = gameRepository.getIconPath(yInfo);
            yInfo.summary = "";
            yInfo.remark = "";
            yInfo.extraInfo = "";
            yInfo.orderNum = 0;
            yInfo.selected = false;
            yInfo.verFlag = "0";
            yInfo.lastModified = 0L;
            // apkPath was looked up before the reuse check, so a row created here carries the path
            // of the APK currently installed on the device.
            yInfo.savePath = apkPath;
            yInfo.installType = 0;
            yInfo.runState = 0;
            yInfo.patched = false;
            yInfo.tag1 = "";
            yInfo.tag2 = "";
            yInfo.level = 1;
            yInfo.installFlag = "1";
            yInfo.extra = null;
            // Sort letters come from the cache entry, whereas searchLocalApps computes them from
            // the pinyin of the name.
            yInfo.setSortLetters(cachedAppInfo.getSortLetters());
        }
        return yInfo;
    }

    /**
     * Runs on every resume, but acts only after a row has been tapped (clickedApp set). It passes
     * 4, the same code the click handler stores in Arm64Utils.requestCode.
     */
    private void maybeShowAd() {
        if (clickedApp != null) {
            Arm64Utils.getInstance().onReturnFromInstall(context, 4);
        }
    }

    /**
     * Starts the add animation on the main thread, then does the rest on an I/O thread. It copies
     * the installed APK, rejects one without classes.dex, installs it through PlatSdk, records it
     * and registers defaults. Each outcome ends with message 1 posted after 500 ms: arg1 0 on
     * success and 1 on failure.
     */
    private void addGame(final AppDetail appDetail) {
        final String pkg = appDetail.packageName;

        loadingDialog = new AddAnimView();
        loadingDialog.show(this, pkg);
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                try {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // A lock left over from an earlier add is released before a new one is taken,
                    // so at most one lock is held by this activity.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AddPrivGameActivity");
                    wakeLock.acquire();
                    GameHelper.getIntance().copyInstalledApk(pkg);
                    String apkPath;
                    // Multi-APK packages are installed from the jar path that buildJarPath builds;
                    // other packages use the plain APK path from the repository.
                    if (GameHelper.isMultiApk(context, pkg)) {
                        apkPath = gameRepository.buildJarPath(pkg, true);
                    } else {
                        apkPath = gameRepository.getApkPath(pkg);
                    }
                    Log.d("AddPrivGameActivity", "run: " + apkPath);

                    // an existing APK without classes.dex is not supported
                    if (new File(apkPath).isFile() && new File(apkPath).exists()
                            && new ZipFile(apkPath).getEntry("classes.dex") == null) {
                        Log.d("AddPrivGameActivity", "no classes.dex continue apk = " + apkPath);
                        String text = getResources().getString(getResources().getIdentifier("old_version_not_support", "string", context.getPackageName()));

                        // This runs on a worker thread, so the text goes to the UI through message
                        // 5. Any queued toast is removed first so only this one shows.
                        handler.removeMessages(5);
                        Message message = handler.obtainMessage(5);
                        message.obj = String.format(text, appDetail.appName);
                        handler.sendMessage(message);
                        dismissDialogs();
                        // The animation is ended one second later through the handler rather than
                        // at once. This path returns before any install call, so no rescan message
                        // is posted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) loadingDialog.onLoadComplete();
                            }
                        }, 1000);

                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        }
                        return;
                    }

                    // The pending-add flag, statistics source 4 and current page are set before
                    // installGameFlagged, so they are already in place when the install runs.
                    PlatSdk.getInstance().setPendingAdd(true);
                    StatisticsTracker.setSource(4);
                    StatisticsTracker.setCurrentPage(pkg);
                    boolean installed = PlatSdk.getInstance().installGameFlagged(AddGameActivity.this, apkPath, true);

                    if (installed) {
                        // The package is already in installedApps, which here means a reusable
                        // record (see createAppInfo). That record is edited in both the default
                        // list and the upgrade list, with gtype 1, cid 0 and the new save path.
                        if (installedApps.containsKey(pkg)) {
                            Map<String, String> values = new HashMap<>();
                            values.put("gtype", String.valueOf(1));
                            values.put("cid", String.valueOf(0));
                            Log.d("AddPrivGameActivity", "run: edit " + apkPath);
                            values.put("savepath", apkPath);
                            gameRepository.editAppListFileDetail2(appDetail.id, pkg, values, gameRepository.getDefaultAppListPath(0));
                            gameRepository.editAppListFileDetail2(appDetail.id, pkg, values, gameRepository.getUpgradeListPath());
                        } else {
                            // For a new package, the icon is saved to the row's iconPath and the
                            // record is completed before it is enqueued.
                            GameHelper.saveBitmap(GameHelper.drawableToBitmap(appDetail.icon2), appDetail.iconPath);
                            appDetail.extra = null;
                            appDetail.savePath = apkPath;
                            // installed above, so listed as added (dstatus 1, as BaseFragment
                            // marks a main-space add once the engine has it)
                            appDetail.status = 1;
                            Log.d("AddPrivGameActivity", "run: 222222222222 = " + apkPath);
                            // Any entry that existsInAppListUid finds for this package is removed
                            // before the record is enqueued, so the package is not listed twice.
                            if (gameRepository.existsInAppListUid(pkg, -1, 0, 0)) {
                                gameRepository.removeFromAppListFile2(pkg, 0, false);
                            }
                            gameRepository.enqueueAppAdd(appDetail, false);
                        }
                    }

                    getSharedPreferences("folder", Build.VERSION.SDK_INT >= 11 ? MODE_MULTI_PROCESS : MODE_PRIVATE).getInt("defSet", -1);
                    if (installed) {
                        // After GameHelper is initialised, the package is marked true in the
                        // shortcut-info preferences. Multi-process mode is used on API 11 and up
                        // so other processes read the new value.
                        SharedPreferences shortcutInfoSp = getSharedPreferences("shortcutinfo", Build.VERSION.SDK_INT >= 11 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
                        shortcutInfoSp.getBoolean(pkg, false);
                        GameHelper.getIntance().init(AddGameActivity.this);
                        shortcutInfoSp.edit().putBoolean(pkg, true).commit();
                    }

                    if (installed) {
                        // Login defaults are added for every installed package, but addGameDefault
                        // runs only when checkAvailable accepts the package.
                        GameHelper.getIntance().addLoginSdkDefault(AddGameActivity.this, pkg);
                        if (GameHelper.getIntance().checkAvailable(pkg, AddGameActivity.this)) {
                            GameHelper.getIntance().addGameDefault(AddGameActivity.this);
                        }
                    }

                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                    // Any queued rescan is replaced by this one. obj carries the package only on
                    // success, alongside arg1 0.
                    handler.removeMessages(1);
                    Message newMsg = handler.obtainMessage(1);
                    newMsg.arg1 = installed ? 0 : 1;
                    if (installed) {
                        newMsg.obj = pkg;
                    }
                    handler.sendMessageDelayed(newMsg, 500);

                    // For this one package only, a connectivity-change intent is sent directly to
                    // it through BroadcastHelper after a successful add.
                    if (installed && pkg.equals("com.tencent.mm")) {
                        ArrayList<String> pkgList = new ArrayList<>();
                        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                        pkgList.add("com.tencent.mm");
                        BroadcastHelper.getInstance().sendToPackages(intent, pkgList);
                    }
                } catch (Exception exception) {
                    // On any exception the lock is released only if it is still held, and a
                    // failure rescan (arg1 1) is posted, so the list still refreshes and the
                    // success broadcast is not sent.
                    exception.printStackTrace();
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        wakeLock = null;
                    }
                    handler.removeMessages(1);
                    Message failMsg = handler.obtainMessage(1);
                    failMsg.arg1 = 1;
                    handler.sendMessageDelayed(failMsg, 500);
                }
            }
        });
    }

    /**
     * Requests that arrive while a pass is running are dropped, not queued; the flag is cleared
     * only after message 2 has been posted.
     */
    private void refreshList() {
        if (isRefreshing)
            return;

        isRefreshing = true;
        // The pass rewrites the lists that the adapter reads, so the rows are hidden, and the list
        // is told, before it starts. Message 4 or message 2 shows them again.
        isScanning = true;
        adapter.notifyDataSetChanged();
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                String cacheFilePath = gameRepository.getGameResRoot() + "game_res/3rd/config/cache_list.config";
                // The file's presence is checked on every refresh, so a cache written by an
                // earlier scanInstalledApps switches later passes to the index-based search.
                cacheExists = new File(cacheFilePath).exists();
                Log.d("AddPrivGameActivity", "isExitCache = " + cacheExists + ", isChecking = " + isChecking);
                if (cacheExists) {
                    loadCacheIndex();
                    // The scan is a separate I/O task that only appends new apps to the cache.
                    // This pass goes on with the index it has just loaded, so newly found apps
                    // show up on a later refresh.
                    if (!isChecking) {
                        isChecking = true;
                        scanInstalledApps();
                    }
                } else {
                    loadCacheListFile();
                }
                updateAppList();
                handler.sendEmptyMessage(2);
                isRefreshing = false;
            }
        });
    }

    /**
     * Decides whether a package joins the hot section, holding the activity's lock. Checks run in
     * order: empty name, excluded package, already chosen (true, so later passes keep it), cap of
     * 10 reached, membership in targetPackages. Example: with 10 chosen, an eleventh recommended
     * package gets false, but the first ten still get true on the next pass.
     */
    private boolean selectHotPackage(String pkg) {
        synchronized (this) {
            if (TextUtils.isEmpty(pkg))
                return false;
            if (SystemAppFilter.isExcludedPackage(context, pkg))
                return false;
            if (selectedPackages.contains(pkg))
                return true;
            if (selectedPackages.size() >= maxHotCount)
                return false;
            for (String pkgName : targetPackages) {
                if (pkg.equals(pkgName)) {
                    selectedPackages.add(pkgName);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * On an I/O thread, finds installed apps that are launchable and not yet in the cache index,
     * skipping system apps that AppListUtils.isSupported accepts. It saves each one's icon as a
     * PNG and appends the entries to the cache as XML. Work is bracketed by AppListUtils.acquire
     * and release, and isChecking is cleared when it ends.
     */
    private void scanInstalledApps() {
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                isChecking = true;
                AppListUtils.acquire(AddGameActivity.this);
                List<ApplicationInfo> packInfos = null;
                try {
                    packInfos = AppListUtils.getInstalledAppInfos(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<CachedAppInfo> apps = null;
                if (packInfos != null) {
                    for (ApplicationInfo packageInfo : packInfos) {
                        try {
                            // Packages already in the loaded cache index are skipped, so each run
                            // adds only apps installed since the cache was last read.
                            if (cacheIndexByPackage != null && cacheIndexByPackage.containsKey(packageInfo.packageName))
                                continue;

                            if (AppListUtils.isSupported(packageInfo.packageName) &&
                                    SystemAppFilter.isSystemApp(packageInfo.flags))
                                continue;
                            if (!SystemAppFilter.hasLaunchIntent(context, packageInfo.packageName))
                                continue;

                            PackageInfo info = packageManager.getPackageInfo(packageInfo.packageName, 0);
                            String name = info.packageName;
                            String verName = info.versionName;
                            int verCode = info.versionCode;
                            String appName = packageInfo.loadLabel(packageManager).toString();
                            Drawable icon = loadIcon(packageManager, info);
                            // Icons go under game_res/3rd/icon/ named by package, which is the
                            // path the cache entry stores and createAppInfo later decodes.
                            String iconPath = gameRepository.getGameResRoot() +
                                    "game_res/3rd/icon/" + name + ".png";
                            Bitmap bitmap = GameHelper.drawableToBitmap(icon);
                            // An app is cached only if both a bitmap and a label were obtained;
                            // apps whose icon could not be loaded are left out entirely.
                            if (bitmap != null && appName != null) {
                                GameHelper.saveBitmap(bitmap, iconPath);
                                if (apps == null) {
                                    apps = new ArrayList<>();
                                }
                                CachedAppInfo val = new CachedAppInfo(name, appName, verCode,
                                        verName, iconPath, packageInfo.flags);
                                apps.add(val);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Nothing is written when no new app was found, so the cache file is not touched
                // on an unchanged device.
                if (apps != null && apps.size() > 0) {
                    StringBuilder entries = new StringBuilder();
                    for (int i = 0; i < apps.size(); i++) {
                        entries.append(CachedAppInfo.toXml(apps.get(i)));
                    }
                    Log.v("AddPrivGameActivity", entries.toString());
                    gameRepository.addCacheAppInfo(entries.toString());
                }

                AppListUtils.release();
                isChecking = false;
            }
        });
    }

    /**
     * Holds the activity's lock, the same one selectHotPackage uses. It rebuilds the map of added
     * packages from the installed list plus the flagged apps, then runs the search that matches
     * cacheExists.
     */
    private void updateAppList() {
        synchronized (this) {
            installedApps.clear();
            List<AppDetail> yInfos = gameRepository.getInstalledAppList(false);
            yInfos.addAll(gameRepository.getAppsWithFlag(false, true));
            // This app's own package is put in as a key with a null record, so both searches skip
            // it and it is never offered as a row.
            installedApps.put(getPackageName(), null);
            for (AppDetail info : yInfos) {
                installedApps.put(info.packageName, info);
            }
            if (cacheExists) {
                Log.d("AddPrivGameActivity", "updateAppList: searchLocalAppNew");
                searchLocalAppsFromCache();
            } else {
                Log.d("AddPrivGameActivity", "updateAppList: searchLocalApp");
                searchLocalApps();
            }
        }
    }

    /**
     * Search used when no cache file exists. It first walks targetPackages, then the installed-app
     * list (or targetPackages again if that list is empty or unavailable). needSort records
     * whether rows were hidden at entry; if they were not and isScanning becomes true mid-pass,
     * the pass sorts, posts message 4 with 0 and stops.
     */
    private void searchLocalApps() {
        boolean needSort = isScanning;
        localIndex = 0;
        // Slots below the starting size are overwritten with set and later ones appended. For
        // example, with 5 rows at entry the first five rows found replace slots 0 to 4 and the
        // sixth is added.
        int index = localApps.size();
        try {
            List<ApplicationInfo> preferredAppList = null;
            try {
                preferredAppList = AppListUtils.getInstalledAppInfos(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppListUtils.acquire(this);
            hotApps.clear();
            // This local count limits the second loop: it is the installed-app count when that
            // list is available, otherwise the number of recommended packages.
            int totalCount = (preferredAppList != null && preferredAppList.size() > 0) ?
                    preferredAppList.size() : targetPackages.length;
            // Records packages placed by the first loop, so the second loop does not add them
            // again.
            Map<String, String> filteredPackageList = new HashMap<>();
            for (int i = 0; i < targetPackages.length && !cancelled; i++) {
                if (!needSort && isScanning) {
                    Collections.sort(localApps, comparator);
                    handler.removeMessages(4);
                    Message newMsg = handler.obtainMessage(4);
                    newMsg.arg1 = 0;
                    handler.sendMessage(newMsg);
                    break;
                }
                // Recommended packages are skipped if they have no launch intent, were already
                // placed in this pass, or are already added (any key in installedApps, even one
                // with a null record).
                if (!SystemAppFilter.hasLaunchIntent(context, targetPackages[i]))
                    continue;

                if (filteredPackageList.containsKey(targetPackages[i]))
                    continue;

                if (installedApps.containsKey(targetPackages[i]))
                    continue;

                try {
                    String pkgName = null;
                    String appName = null;
                    String verName = null;
                    int verCode = 0;
                    Drawable icon = null;
                    if (cachedAppDetails.containsKey(targetPackages[i])) {
                        CachedAppInfo cacheEntry = cachedAppDetails.get(targetPackages[i]);
                        appName = cacheEntry.gameName;
                        pkgName = cacheEntry.gameLib;
                        verName = cacheEntry.verName;
                        verCode = cacheEntry.verCode;
                        if (cacheEntry.icon != null && new File(cacheEntry.icon).exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(cacheEntry.icon);
                            if (bitmap != null) {
                                icon = new BitmapDrawable(getResources(), bitmap);
                            }
                        }
                    }

                    // An uninstalled package makes getPackageInfo throw NameNotFoundException,
                    // which the catch below absorbs, so the package is skipped.
                    PackageInfo packageInfo = packageManager.getPackageInfo(targetPackages[i], 0);
                    if (icon == null || appName == null) {
                        if (packageInfo != null) {
                            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            pkgName = packageInfo.packageName;
                            verName = packageInfo.versionName;
                            verCode = packageInfo.versionCode;
                            // Icons are loaded here only when a cache exists. Without one the icon
                            // may stay null, and getView loads it when the row is first drawn.
                            if (cacheExists)
                                icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        }
                        if (icon == null && cacheExists || appName == null) {
                            continue;
                        }
                    }

                    AppDetail yInfo = new AppDetail("" + (appName + pkgName).hashCode(), verName, "0", appName, pkgName, 1, 1, 0, 1);
                    yInfo.versionCode = "" + verCode;
                    yInfo.icon2 = icon;
                    yInfo.sourceType = 1;
                    yInfo.iconPath = gameRepository.getIconPath(yInfo);
                    yInfo.summary = "";
                    yInfo.remark = "";
                    yInfo.extraInfo = "";
                    yInfo.orderNum = 0;
                    yInfo.selected = false;
                    yInfo.verFlag = "0";
                    yInfo.lastModified = 0L;
                    yInfo.savePath = GameHelper.getIntance().getInstalledApkPath(pkgName);
                    yInfo.installType = 0;
                    yInfo.runState = 0;
                    yInfo.patched = false;
                    yInfo.tag1 = "";
                    yInfo.tag2 = "";
                    yInfo.level = 1;
                    yInfo.installFlag = "1";
                    yInfo.extra = null;

                    filteredPackageList.put(pkgName, pkgName);

                    // The sort letter is the upper-cased first character of the name's pinyin,
                    // used only if it is A to Z; anything else, such as a leading digit, files the
                    // row under "#".
                    String firstLetter = pinyinHelper.toPinyin(yInfo.appName).substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        yInfo.setSortLetters(firstLetter.toUpperCase());
                    } else {
                        yInfo.setSortLetters("#");
                    }

                    // Hot packages are also written into localApps below, so in this search a hot
                    // app appears in both sections.
                    if (selectHotPackage(yInfo.packageName)) {
                        hotApps.add(yInfo);
                    }

                    if (index > localIndex) {
                        localApps.set(localIndex++, yInfo);
                    } else {
                        localIndex++;
                        localApps.add(yInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < totalCount && !cancelled; i++) {
                if (!needSort && isScanning) {
                    Collections.sort(localApps, comparator);
                    handler.removeMessages(4);
                    Message newMsg = handler.obtainMessage(4);
                    newMsg.arg1 = 0;
                    handler.sendMessage(newMsg);
                    break;
                }
                try {
                    ApplicationInfo packageInfo = null;
                    // The i-th installed app is used when the list exists; otherwise
                    // targetPackages[i] is looked up, and packages that are not installed are
                    // skipped.
                    if (preferredAppList != null && preferredAppList.size() > 0) {
                        packageInfo = preferredAppList.get(i);
                    } else {
                        try {
                            packageInfo = packageManager.getApplicationInfo(targetPackages[i], 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    String appName = null;
                    String pkgName = null;
                    String verName = null;
                    int verCode = 0;
                    Drawable icon = null;
                    if (cachedAppDetails.containsKey(packageInfo.packageName)) {
                        CachedAppInfo cacheEntry = cachedAppDetails.get(packageInfo.packageName);
                        appName = cacheEntry.gameName;
                        pkgName = cacheEntry.gameLib;
                        verName = cacheEntry.verName;
                        verCode = cacheEntry.verCode;
                        int flags = cacheEntry.flags;
                        if (cacheEntry.icon != null && new File(cacheEntry.icon).exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(cacheEntry.icon);
                            if (bitmap != null) {
                                Resources resources = getResources();
                                icon = new BitmapDrawable(resources, bitmap);
                            }
                        }
                    }

                    PackageInfo info = packageManager.getPackageInfo(packageInfo.packageName, 0);
                    if (info == null) {
                        continue;
                    }

                    // System apps that AppListUtils.isSupported accepts are left out, as are
                    // excluded packages.
                    if (AppListUtils.isSupported(packageInfo.packageName) &&
                            SystemAppFilter.isSystemApp(packageInfo.flags))
                        continue;

                    if (SystemAppFilter.isExcludedPackage(context, packageInfo.packageName))
                        continue;

                    // If the cache lacks a name or an icon, package and version come from
                    // PackageManager; otherwise the cached package name is kept for the checks
                    // below.
                    if (TextUtils.isEmpty(appName) || icon == null) {
                        pkgName = info.packageName;
                        verName = info.versionName;
                        verCode = info.versionCode;
                    }

                    GameHelper.getIntance().getInstalledApkPath(packageInfo.packageName);
                    if (filteredPackageList.containsKey(pkgName)) {
                        continue;
                    }

                    // Skips a package already in installedApps unless its record is reusable. It
                    // is skipped when the record is null, or when the status is not 4 and either
                    // installType is nonzero or the saved file exists. This is the reverse of
                    // createAppInfo's reuse rule.
                    if (installedApps.containsKey(pkgName) &&
                            ((installedApps.get(pkgName) == null) ||
                                    (installedApps.get(pkgName).status != 4 && (
                                            installedApps.get(pkgName).installType != 0 ||
                                                    (installedApps.get(pkgName).savePath != null && (
                                                            installedApps.get(pkgName).savePath == null ||
                                                                    new File(installedApps.get(pkgName).savePath).exists()))))
                            )) {
                        continue;
                    }

                    if (TextUtils.isEmpty(appName)) {
                        appName = packageInfo.loadLabel(packageManager).toString();
                    }

                    if (icon == null && cacheExists) {
                        icon = info.applicationInfo.loadIcon(getPackageManager());
                    }

                    AppDetail yInfo = new AppDetail("" + (appName + pkgName).hashCode(), verName, "0", appName, pkgName, 1, 1, 0, 1);
                    yInfo.versionCode = "" + verCode;
                    yInfo.icon2 = icon;
                    yInfo.sourceType = 1;
                    yInfo.iconPath = gameRepository.getIconPath(yInfo);
                    yInfo.summary = "";
                    yInfo.remark = "";
                    yInfo.extraInfo = "";
                    yInfo.orderNum = 0;
                    yInfo.selected = false;
                    yInfo.verFlag = "0";
                    yInfo.lastModified = 0L;
                    // Rows from this loop get an empty savePath, unlike the recommended rows
                    // above, which get the installed APK path.
                    yInfo.savePath = "";
                    yInfo.installType = 0;
                    yInfo.runState = 0;
                    yInfo.patched = false;
                    yInfo.tag1 = "";
                    yInfo.tag2 = "";
                    yInfo.level = 1;
                    yInfo.installFlag = "1";
                    yInfo.extra = null;

                    // Checked again after the row is built, so a back press stops the loop before
                    // the row is stored.
                    if (cancelled)
                        break;

                    if (!needSort && isScanning) {
                        handler.removeMessages(4);
                        Collections.sort(localApps, comparator);
                        Message newMsg = handler.obtainMessage(4);
                        newMsg.arg1 = 0;
                        handler.sendMessage(newMsg);
                        break;
                    }

                    String firstLetter = pinyinHelper.toPinyin(yInfo.appName).substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        yInfo.setSortLetters(firstLetter.toUpperCase());
                    } else {
                        yInfo.setSortLetters("#");
                    }

                    // Only apps with a launch intent are stored, even though the row was built
                    // first.
                    if (SystemAppFilter.hasLaunchIntent(context, packageInfo.packageName)) {
                        if (index > localIndex) {
                            localApps.set(localIndex++, yInfo);
                        } else {
                            localIndex++;
                            localApps.add(yInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppListUtils.release();

        // Only the pass that started with rows hidden shows them again here; message 2 then trims
        // the tail and refreshes the list.
        if (needSort) {
            isScanning = false;
        }

        cancelled = false;
        // Only the filled prefix is sorted; stale slots past localIndex keep their place until
        // message 2 removes them.
        Collections.sort(localApps.subList(0, localIndex), comparator);
    }

    /**
     * Search used when the cache file exists. It builds hot rows from recommended packages found
     * in the cache index, then local rows from every cache entry, using createAppInfo for each.
     * Rows are hidden while it runs, and progress goes out through message 4 every ten rows.
     */
    private void searchLocalAppsFromCache() {
        localIndex = 0;
        int index = localApps.size();
        try {
            AppListUtils.acquire(this);
            isScanning = true;
            hotApps.clear();

            for (int i = 0; i < targetPackages.length; i++) {
                if (installedApps.containsKey(targetPackages[i]))
                    continue;

                AppDetail yInfo = null;
                try {
                    // Recommended packages missing from the cache index get no row and cannot
                    // become hot in this pass.
                    if (cacheIndexByPackage.containsKey(targetPackages[i])) {
                        int cacheIndex = cacheIndexByPackage.get(targetPackages[i]);
                        yInfo = createAppInfo(cacheEntries.get(cacheIndex));
                    }

                    if (yInfo != null && selectHotPackage(yInfo.packageName)) {
                        hotApps.add(yInfo);
                        // Progress is posted when the hot count plus one is a multiple of 10,
                        // first at 9 hot rows, with arg1 equal to the hot count.
                        if ((hotApps.size() + 1) % 10 == 0) {
                            handler.removeMessages(4);
                            Message newMsg = handler.obtainMessage(4);
                            newMsg.arg1 = hotApps.size();
                            handler.sendMessage(newMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AddPrivGameActivity", e.getLocalizedMessage());
                }
            }

            int len = 0;
            if (cacheEntries != null && cacheEntries.size() > 0) {
                len = cacheEntries.size();
            } else {
                len = targetPackages.length;
            }
            // Cache entries are visited in prioritized order, so rows are stored in that order
            // before the final sort by letter.
            for (int i = 0; i < len; i++) {
                CachedAppInfo info = cacheEntries.get(i);
                // The same filters as scanInstalledApps and searchLocalApps apply: excluded
                // packages, already-added packages, and system apps that isSupported accepts.
                if (SystemAppFilter.isExcludedPackage(context, info.gameLib))
                    continue;

                if (installedApps.containsKey(info.gameLib))
                    continue;
                if (AppListUtils.isSupported(info.gameLib) &&
                        SystemAppFilter.isSystemApp(info.flags))
                    continue;
                AppDetail yInfo = createAppInfo(info);
                if (yInfo != null) {
                    if (index > localIndex) {
                        localApps.set(localIndex++, yInfo);
                    } else {
                        localIndex++;
                        localApps.add(yInfo);
                    }
                    // Progress is posted whenever the total of rows found so far plus one is a
                    // multiple of 10. For example, 3 hot and 6 local gives 10, so the list is
                    // sorted and arg1 9 is sent. Slots past localIndex still hold the last pass's
                    // rows, so they are not counted.
                    if ((localIndex + hotApps.size() + 1) % 10 == 0) {
                        handler.removeMessages(4);
                        Collections.sort(localApps.subList(0, localIndex), comparator);
                        Message newMsg = handler.obtainMessage(4);
                        newMsg.arg1 = hotApps.size() + localIndex;
                        handler.sendMessage(newMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AddPrivGameActivity", e.getLocalizedMessage());
        }
        AppListUtils.release();

        // This search sets isScanning itself at the start, so it always clears it here before the
        // final sort, and message 2 can then trim and show the rows.
        if (isScanning) {
            isScanning = false;
        }

        cancelled = false;
        Collections.sort(localApps.subList(0, localIndex), comparator);
    }

    /**
     * Ignores taps that come within 500 ms of the last accepted tap; ignored taps do not move the
     * window. Example: taps at 0, 300 and 600 ms — 300 is ignored and 600 is accepted, because 600
     * minus 0 is 500 or more.
     */
    private boolean isRecentlyClicked() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Every view and resource is found by name at run time through getIdentifier, where 0 means
     * the layout does not contain it. The optional views (back image, empty-state layout, list
     * container) are left null when missing.
     */
    private void initViews() {
        String packageName = getPackageName();

        titleText = (TextView) findViewById(getResources().getIdentifier("add_game_tv_back", "id", packageName));
        LinearLayout layout = (LinearLayout) findViewById(getResources().getIdentifier("add_main_layout", "id", packageName));
        layout.setBackgroundColor(getResources().getColor(getResources().getIdentifier("setting_all_bg", "color", packageName)));
        titleText.setText(getResources().getIdentifier("priv_add_to_sz", "string", packageName));

        // If there is no separate back image, a back drawable is placed on the left of the title,
        // and initListeners makes the title clickable instead.
        int id = getResources().getIdentifier("iv_back", "id", packageName);
        if (id != 0) {
            backButton = (ImageView) findViewById(id);
            int res = getResources().getIdentifier("button_back", "drawable", packageName);
            backButton.setImageDrawable(getResources().getDrawable(res));
        } else {
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier("icon_bar_back", "drawable", packageName));
            titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // noAppLayout is looked up only when the empty-state text exists, so without it the empty
        // view stays null and the handler skips it.
        id = getResources().getIdentifier("add_game_no_apk_text", "id", packageName);
        if (id != 0) {
            noAppText = (TextView) findViewById(id);
            int textId = getResources().getIdentifier("no_installed_app", "string", packageName);
            noAppText.setText(textId);
            noAppLayout = findViewById(getResources().getIdentifier("add_game_no_apk_layout", "id", packageName));
        }

        loadingBar = (ProgressBar) findViewById(getResources().getIdentifier("add_game_loading_progressBar", "id", packageName));
        int resId = getResources().getIdentifier("sg_progressbar_style", "drawable", packageName);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(resId));
        listView = (ListView) findViewById(getResources().getIdentifier("add_game_lv", "id", packageName));
        getResources().getIdentifier("lv_spilt", "drawable", packageName);

        id = getResources().getIdentifier("add_game_list_layout", "id", packageName);
        if (id != 0) {
            listLayout = findViewById(id);
        }
    }

    /**
     * Back and title clicks set cancelled before finish so a running search stops. The scroll
     * listener shows a loading toast when scrolling stops on the last row while progressive
     * results are showing (totalCount above 0).
     */
    private void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelled = true;
                    finish();
                }
            });
        } else {
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelled = true;
                    finish();
                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisible = 0;
            int lastOffset = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle on the last row, or any time when no
                // progressive count is set, resets the remembered position.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (totalCount > 0) {
                        View vItem = view.getChildAt(view.getChildCount() - 1);
                        int[] pos = new int[2];
                        vItem.getLocationOnScreen(pos);
                        // The toast is shown only when both the last visible position and the last
                        // row's on-screen top have changed since the previous toast. Stopping
                        // again at the same bottom resets the memory instead, so the next stop
                        // there shows it again.
                        if (view.getLastVisiblePosition() != lastVisible && lastOffset != pos[1]) {
                            Resources paramContext = view.getContext().getResources();
                            Resources resources = view.getContext().getResources();
                            String packageName = view.getContext().getPackageName();
                            Toast.makeText(view.getContext(), paramContext.getString(resources.getIdentifier("loading", "string", packageName)), Toast.LENGTH_SHORT).show();
                            lastVisible = view.getLastVisiblePosition();
                            lastOffset = pos[1];
                        } else {
                            lastVisible = 0;
                            lastOffset = 0;
                        }
                    } else {
                        lastVisible = 0;
                        lastOffset = 0;
                    }
                } else {
                    lastVisible = 0;
                    lastOffset = 0;
                }
            }
        });
    }

    /**
     * The progress dialog is cancelled but kept, while the other dialog is cancelled and cleared.
     */
    private void dismissDialogs() {
        if (progressDialog != null) progressDialog.cancel();
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Parses the cache config into cachedAppDetails once per activity; it returns at once when the
     * map already holds entries. Lines are joined without separators before parsing, so the XML
     * must not depend on line breaks.
     */
    private void loadCacheListFile() {
        String configPath = gameRepository.getGameResRoot() + "game_res/3rd/config/cache_list.config";
        File file = new File(configPath);
        if (cachedAppDetails.size() > 0) {
            return;
        }
        if (file.exists()) {
            String s = "";
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String mimeTypeLine = null;
                while ((mimeTypeLine = br.readLine()) != null) {
                    s += mimeTypeLine;
                }
                isr.close();
            } catch (Exception e) {
                Log.d("AddPrivGameActivity", "e=" + e);
            }

            try {
                // A file that could not be read, or that is blank, leaves the map empty, so the
                // next refresh tries again.
                if (s == null || s.trim().equals("")) {
                    return;
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(s.getBytes());
                XmlPullParser pullParser = Xml.newPullParser();
                try {
                    pullParser.setInput(stream, "UTF-8");
                    int eventType = pullParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String tagName = pullParser.getName();
                                // Each glist element becomes one entry; its gver, gvname, gname,
                                // glib, ppath and flag attributes map to version code, version
                                // name, name, package, icon path and flags.
                                if (tagName.equalsIgnoreCase("glist")) {
                                    String gver = pullParser.getAttributeValue(null, "gver");
                                    String gvname = pullParser.getAttributeValue(null, "gvname");
                                    String gname = pullParser.getAttributeValue(null, "gname");
                                    String glib = pullParser.getAttributeValue(null, "glib");
                                    pullParser.getAttributeValue(null, "savepath");
                                    String ppath = pullParser.getAttributeValue(null, "ppath");
                                    String flag = pullParser.getAttributeValue(null, "flag");
                                    int verCode = 0;
                                    int flags = 0;
                                    try {
                                        // A bad or missing gver zeroes both numbers, while a bad
                                        // flag zeroes only the flags. Example: gver "12" with flag
                                        // "x" gives 12 and 0, while a missing gver gives 0 and 0
                                        // even if flag is valid.
                                        verCode = Integer.parseInt(gver);
                                        try {
                                            flags = Integer.parseInt(flag);
                                        } catch (Exception e) {
                                            flags = 0;
                                        }
                                    } catch (Exception e) {
                                        verCode = 0;
                                        flags = 0;
                                    }
                                    CachedAppInfo _app = new CachedAppInfo(glib, gname, verCode,
                                            gvname, ppath, flags);
                                    // A later glist with the same package replaces the earlier
                                    // one.
                                    cachedAppDetails.put(glib, _app);
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = pullParser.next();
                    }
                    stream.close();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                Log.d("AddPrivGameActivity", "parseAppDetails e" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cache list, reorders it with prioritizeKnownApps, and indexes the reordered list
     * by package. If a package appears twice, the index of its last occurrence wins.
     */
    private void loadCacheIndex() {
        String cacheFilePath = gameRepository.getGameResRoot() + "game_res/3rd/config/cache_list.config";
        cacheEntries = AppListUtils.loadAppList(context, cacheFilePath);
        cacheEntries = AppListUtils.prioritizeKnownApps(context, cacheEntries);
        cacheIndexByPackage = new HashMap<>();
        for (int i = 0; i < cacheEntries.size(); i++) {
            cacheIndexByPackage.put(cacheEntries.get(i).gameLib, i);
        }
    }

    /**
     * Answers by process id only: true when the id stored under currentGameProcess (0 if unset)
     * matches a running process.
     */
    public boolean isGameRunning(String packageName) {
        SharedPreferences preferences = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT >= 11 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
        int pid = preferences.getInt("currentGameProcess", 0);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (pid == info.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every getIdentifier lookup in this class goes through these, the app's own resources.
     */
    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before initViews, which finds views by id. The list container
        // stays hidden until message 2 or 4 shows it.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(ResourceUtil.getLayoutId(context, "add_game_main"));
        startTime = System.currentTimeMillis();
        cancelled = false;

        pinyinHelper = AppListManager.getInstance();
        comparator = new SortableItemComparator();
        initViews();
        initListeners();
        if (listLayout != null)
            listLayout.setVisibility(View.GONE);
        // The receiver listens for the three actions handled in onReceive; the add-list-done
        // action is prefixed with this app's package name.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.excelliance.kxqp.action.init.finish");
        filter.addAction("com.excelliance.kxqp.action.update.cacheap");
        filter.addAction(context.getPackageName() + ".b64.action.addList.done");
        registerReceiver(receiver, filter);
        gameRepository = AppListManager.getInstance();
        gameRepository.initContext(AddGameActivity.this);
        packageManager = getPackageManager();
        // The recommended list is replaced before the first refresh, which onResume posts. The
        // static hot selection is cleared so picks from an earlier instance do not carry over.
        targetPackages = RecommendListUtil.getInstance().getRecommendPkgArray(context);
        selectedPackages.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down of a back press sets cancelled; the event still goes to
                // the superclass, which handles the back action.
                if (event.getRepeatCount() == 0) {
                    cancelled = true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always refreshes. After a pass completes, the next resume skips one
        // refresh, because message 2 sets skipNextResume.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
        maybeShowAd();
    }

    class AppViewHolder {
        View headerLayout;
        View header2Layout;
        View itemLayout;
        TextView header;
        TextView header2;
        ImageView icon;
        TextView title;
        View addButton;
        View divider;
    }

    /**
     * Positions 0 to hotApps.size() minus 1 are hot rows, and later positions index localApps
     * after subtracting the hot count. Section values are character codes of the sort letters.
     */
    private class AppListAdapter extends BaseAdapter implements SectionIndexer {
        @Override
        public int getCount() {
            // Zero rows while a pass rewrites the lists; during progressive loading, exactly the
            // count reported by message 4.
            if (isScanning)
                return 0;
            if (totalCount > 0)
                return totalCount;
            return localApps.size() + hotApps.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem; the click handler reads hotApps or localApps
            // by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            // Returns the first localApps index whose sort letter matches the section's character
            // code, or -1 if none does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = localApps.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Past the end of localApps this returns -1, which getView uses to tell that a row is
            // the last one.
            if (position < localApps.size())
                return localApps.get(position).getSortLetters().charAt(0);
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AppViewHolder holder;
            String packageName = getPackageName();
            if (convertView == null) {
                int layoutId = getResources().getIdentifier("add_game_list_item", "layout", packageName);
                convertView = LayoutInflater.from(AddGameActivity.this).inflate(layoutId, null);
                holder = new AppViewHolder();
                holder.headerLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header_layout", "id", packageName));
                holder.header = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header", "id", packageName));
                holder.itemLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_ll", "id", packageName));
                holder.header2Layout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2_layout", "id", packageName));
                holder.header2 = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2", "id", packageName));
                holder.icon = (ImageView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_iv", "id", packageName));
                int resId = getResources().getIdentifier("default_icon", "drawable", packageName);
                holder.icon.setImageDrawable(getResources().getDrawable(resId));
                holder.title = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_tv", "id", packageName));
                holder.addButton = convertView.findViewById(convertView.getResources().getIdentifier("add_game_btn", "id", packageName));
                // The add button's own background is cleared, then button_add is applied as a
                // background for an ImageButton or as a top drawable for a Button.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.addButton.setBackground(null);
                } else {
                    holder.addButton.setBackgroundDrawable(null);
                }
                int resId2 = convertView.getResources().getIdentifier("button_add", "drawable", packageName);
                if (holder.addButton instanceof ImageButton) {
                    Versioning.setBackgroundDrawable(resId2, holder.addButton, convertView.getContext());
                } else if (holder.addButton instanceof Button) {
                    Button btn = (Button) holder.addButton;
                    Drawable drawable = convertView.getResources().getDrawable(resId2);
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                holder.divider = convertView.findViewById(convertView.getResources().getIdentifier("list_divider", "id", packageName));
                convertView.setTag(holder);
                int id = getResources().getIdentifier("app_list_item_selector", "drawable", getPackageName());
                if (id != 0) {
                    Versioning.setBackgroundDrawable(id, holder.itemLayout, getResources());
                }
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            // The first hot row carries the hot section title with the hot count, for example
            // "(3)" for three rows; the later ones have no header.
            if (position < hotApps.size()) {
                AppDetail info = hotApps.get(position);
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    int resId = getResources().getIdentifier("hot_app", "string", packageName);
                    String text2 = getResources().getString(resId);
                    holder.header2.setText(text2 + "(" + hotApps.size() + ")");
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }
                // Hot rows have a divider below every row except the last one in the hot section.
                if (position < (hotApps.size() - 1)) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
                // An icon left null by the search is loaded when the row is first drawn and stored
                // on the record, so later redraws reuse it.
                if (hotApps.get(position).icon2 == null) {
                    try {
                        PackageInfo info2 = packageManager.getPackageInfo(hotApps.get(position).packageName, 0);
                        if (info2 != null) {
                            hotApps.get(position).icon2 = info2.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.icon.setImageDrawable(hotApps.get(position).icon2);
                holder.title.setText(hotApps.get(position).appName);
            } else {
                int localPos = position - hotApps.size();
                AppDetail info = localApps.get(localPos);
                int sections = getSectionForPosition(localPos);
                int nextSections = getSectionForPosition(localPos + 1);
                // A letter header is shown only on the first row of its letter. The first local
                // row also shows the section title, "all_app" when there are no hot rows and
                // "other_app" otherwise, with the local count.
                if (localPos == getPositionForSection(sections)) {
                    if (localPos == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.header.setText(info.getSortLetters().substring(0, 1));
                        if (hotApps.size() == 0) {
                            int resId = getResources().getIdentifier("all_app", "string", packageName);
                            String text2 = getResources().getString(resId);
                            holder.header2.setText(text2 + "(" + localApps.size() + ")");
                        } else {
                            int resId = getResources().getIdentifier("other_app", "string", packageName);
                            String text2 = getResources().getString(resId);
                            holder.header2.setText(text2 + "(" + localApps.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.header.setText(info.getSortLetters().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }
                // The divider is hidden on the last row and before a row that starts a new letter.
                // Example: rows A, A, B show a divider under the first A only.
                if (nextSections < 0) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    if (getPositionForSection(nextSections) != (localPos + 1)) {
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                    }
                }
                if (localApps.get(localPos).icon2 == null) {
                    try {
                        PackageInfo info2 = packageManager.getPackageInfo(localApps.get(localPos).packageName, 0);
                        if (info2 != null) {
                            localApps.get(localPos).icon2 = info2.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.icon.setImageDrawable(localApps.get(localPos).icon2);
                holder.title.setText(localApps.get(localPos).appName);
            }
            // The add button does not take clicks itself; the whole row's click listener handles
            // the tap.
            holder.addButton.setClickable(false);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecentlyClicked()) {
                        return;
                    }
                    AppDetail appDetail = null;
                    if (position < hotApps.size()) {
                        appDetail = hotApps.get(position);
                    } else {
                        appDetail = localApps.get(position - hotApps.size());
                    }
                    // clickedApp tells maybeShowAd that a tap happened, and request code 4 is
                    // stored before the check starts.
                    clickedApp = appDetail;
                    Arm64Utils.requestCode = 4;
                    final AppDetail appDetail2 = appDetail;
                    // The add runs only after Arm64Utils calls onStart and the OBB dialog calls
                    // onContinue; choosing settings in that dialog adds nothing.
                    Arm64Utils.getInstance().checkAndStartApp(context, appDetail.packageName, new Arm64Utils.StartCallback() {
                        @Override
                        public void onStart() {
                            ObbUtil.getInstance().showObbDialog(context, appDetail2.packageName, new ObbUtil.ObbCallback() {
                                @Override
                                public void onContinue() {
                                    addGame(appDetail2);
                                }

                                @Override
                                public void onOpenSettings() {
                                }
                            });
                        }
                    });
                }
            });
            return convertView;
        }
    }
}
