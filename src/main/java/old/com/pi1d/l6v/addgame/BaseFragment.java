/*
 * Runs the main screen of a host app: it may show a splash ad, then shows a "use app" grid for uid
 * 0 and a container holding one AppGridView per extra uid. installReceiver turns host-prefixed
 * broadcasts into handler messages. Message 8 installs a package on an IO thread and then queues
 * message 9, which refreshes the grids and may launch the app. Messages 6 and 10 to 13 toggle a
 * component, fetch banners, poll for the server info, bind the promo connector and import apps.
 * onAttach must run first; it sets the context, prefs, network flag and ad config that
 * onActivityCreated's initViews and the splash flow read. The grids, the receivers and the handler
 * also share the static AnimationLock flags and the InitialData lists.
 */
package old.com.pi1d.l6v.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.Fragment;
import old.com.excelliance.kxqp.ads.AdCallBack;
import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.ads.NativeListAd;
import old.com.excelliance.kxqp.ui.GoogleLoginActivity;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.excelliance.kxqp.ui.LikeUsActivity;
import old.com.addgame.anim.util.AppGridView;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.LaunchWindowAnimation;
import old.com.addgame.anim.util.ViewUtils;
import old.com.addgame.anim.util.GridviewContainerLayout;
import old.com.addgame.anim.util.HandHintOverlay;
import old.com.addgame.anim.util.BannerAdManager;
import old.com.addgame.anim.util.IconAnimation;
import old.com.addgame.anim.util.FreeTrialManager;
import old.com.app.core.addgame.vip.VipManager;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.NativeAdSlot;
import old.com.addgame.anim.util.NotificationHelper;
import old.com.crashlog.PlatSdk;
import old.com.crashlog.GameDetail;
import old.com.crashlog.AppListManager;
import old.com.crashlog.AppDetail;
import old.com.crashlog.AnimationLock;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

public class BaseFragment extends Fragment implements View.OnClickListener, FinishListener {

    public static int launchCount;

    public static int lastLaunchMode;

    /**
     * Copied from MainActivity.mFirstStart in onAttach; when true, onActivityCreated skips the
     * splash ad and showMainView hides the splash layout at once instead of fading it.
     */
    private static boolean isFirstStart;
    /**
     * Milliseconds between banner re-pulls, 900000 = 15 minutes by default; onResume replaces it
     * with the "rePullAdTime" pref, which is stored in seconds and multiplied by 1000.
     */
    private long adRefreshInterval = 900000L;

    private Resources resources;
    private Activity activity;
    private Context context;
    /**
     * Created in initAdSwitcher; it serves both the splash ad (fetchSplashAd) and the banner
     * carousel (pager, fetchBannerAd, resumeAds), so several lifecycle methods read it.
     */
    BannerAdManager splashAdManager;

    private String packageName = null;

    /**
     * Result of checkSplashTime; showSplashAd requests a splash ad only while this is true.
     */
    private boolean timeIsOk;

    /**
     * Prefs file "adSwitcher"; checkSplashTime reads it without a null check, so initAdSwitcher
     * must assign it before calling that method.
     */
    private SharedPreferences adSwitcherPrefs;
    private SharedPreferences extractInfoPrefs;
    /**
     * Prefs file "adSwitcherTime", opened multi-process on API 11 and above; it holds the last
     * splash time and the shortcut splash time that checkSplashTime compares against.
     */
    private SharedPreferences splashTimePrefs;

    /**
     * Sampled once in onAttach and not refreshed, so a connection gained later does not enable the
     * splash ad or the banner re-pull until the fragment is attached again.
     */
    private boolean hasNetwork;

    /**
     * Stays false during the first onResume so that the banner re-pull check only runs on later
     * resumes.
     */
    private boolean hasResumedOnce = false;

    private Button menuButton;

    private ImageButton payButton;

    private ImageButton lockButton;

    private View lockHintView;

    private RelativeLayout fullLayout;
    private RelativeLayout splashLayout;
    private RelativeLayout firstRelative;

    private View rootView;

    private AnimatedScrollView scrollView;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; its home-pressed flag decides in onResume which
     * entry statistic is uploaded and whether the reward icon statistic is recorded.
     */
    private HomeKeyReceiver closeDialogReceiver;

    private Dialog currentDialog;

    private GridView useAppGrid;
    /**
     * Holds the per-uid grids; each grid's tag is its uid as text, which several methods parse
     * with Integer.parseInt, and grid index is uid minus one in the non-VIP install path.
     */
    GridviewContainerLayout gridContainer;
    private boolean backgroundApplied = false;
    private AppShortcutGridAdapter useAppAdapter;
    private View shadowView;

    private PopupWindow menuPopup;
    /**
     * Cleared in onDestroyView so no views outlive the fragment's view.
     */
    ArrayList<View> cachedViews = new ArrayList<>();

    /**
     * Set whenever an app is put into a list; playLastUseAnimation consumes it so the scroll and
     * last-item animation run once per addition.
     */
    private boolean pendingAnimation = false;

    /**
     * Set by sendInstallMessage when a grid with the target uid exists; while true, onResume skips
     * useAppAdapter.onResume, and onPause clears it.
     */
    private boolean adapterPaused = false;

    private boolean isPrepared;

    /**
     * True from onCreate until onDestroyView; onResume uploads the "entered another way" statistic
     * only while it is false.
     */
    private boolean isCreated = false;

    private View titleBar;

    private AdRefreshReceiver adRefreshReceiver;

    private View addRedPoint;

    /**
     * Obtained in onCreate, bound through handler message 12 and unbound in onDestroy.
     */
    public RemoteServiceConnector promoManager;

    /**
     * Time of the last accepted add-button click, used by isDoubleClick.
     */
    private long lastClickTime;

    /**
     * In the VIP install path this is true only when the finished app was in neither InitialData
     * list; it makes playLastUseAnimation use the plain scroll-and-animate path instead of the
     * hand hint.
     */
    private boolean pendingFirstInstall;

    private IntentFilter actionFilter;

    private Button addButton;

    /**
     * Package of the last "done" download; onResume checks it against one fixed package to choose
     * the permission list for the assistant.
     */
    private String installPkgName;

    private boolean hasPendingApps = false;

    /**
     * Filled by importAppsFromIntent with AppInfo objects for packages named in the launch intent;
     * each import call installs only the first entry.
     */
    private List<AppInfo> pendingApps = new ArrayList<>();

    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            showMainView();
        }
    };

    /**
     * Set by onResume when FakeHomeManager reports a fake home; the idle handler from onStart
     * clears it and skips the notification-permission dialog that one time.
     */
    boolean skipIdleCheck = false;

    /**
     * Registered in registerInstallReceiver for actions prefixed with the host package name; it
     * runs on the main thread and mutates the adapters, the grid container and the handler queue.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored, so a bare broadcast cannot reach the string
            // comparisons below.
            String action = intent != null ? intent.getAction() : null;
            if (action == null) {
                return;
            }
            String hostPackage = activity.getPackageName();
            if (action.equals(hostPackage + AppListManager.dlistActionSuffix)) {
                // "type" tells which download status the list manager reports; 0 is used when the
                // extra is absent.
                int type = intent.getIntExtra("type", 0);
                if (type == AppListManager.statusDone) {
                    // The GameDetail extra is converted to an AppInfo; a null result or a null
                    // package ends handling, since every later step keys on the package name.
                    AppInfo appInfo = AppConverter.toAppInfo(context,
                            (GameDetail) intent.getSerializableExtra("game"));
                    if (appInfo == null) {
                        return;
                    }
                    installPkgName = appInfo.getAppPackageName();
                    if (installPkgName == null) {
                        return;
                    }
                    Log.d("MainFragment", "onReceive: installPkgName = " + installPkgName);
                    // Two lists from InitialData, fetched with -1 and 1; "contained" ends as 1
                    // when the package appears in either of them.
                    ArrayList<AppInfo> normalList = InitialData.getInstance(activity).getAppList(-1);
                    ArrayList<AppInfo> useList = InitialData.getInstance(activity).getAppList(1);
                    // 1 when the app is already in one of the lists
                    int contained = 0;
                    // A non-empty first list counts as one more grid in totalNum; for example two
                    // container grids plus a non-empty list gives totalNum 3.
                    int extraGrid = 0;
                    if (normalList.size() > 0) {
                        extraGrid = 1;
                        for (AppInfo info : normalList) {
                            if (info.getAppPackageName().equals(appInfo.getAppPackageName())) {
                                contained = 1;
                                break;
                            }
                        }
                    }
                    if (contained == 0 && useList.size() > 0) {
                        for (AppInfo info : useList) {
                            if (info.getAppPackageName().equals(appInfo.getAppPackageName())) {
                                contained = 1;
                                break;
                            }
                        }
                    }
                    // VIP users get the app in every grid; free users get it only in its own uid
                    // grid or in the use grid.
                    boolean isVip = VipManager.getInstance().isVipActive(BaseFragment.this.context);
                    int totalNum = gridContainer.getGridViewListSize() + extraGrid;
                    if (isVip) {
                        int totalContainNum = gridContainer.countPackageInGrids(appInfo) + contained;
                        Logger2.logDebug("MainFragment", "onReceive: totalNum = " + totalNum + " totalContainNum = " + totalContainNum);
                        // diff compares the lists that exist with those already holding the
                        // package; for example totalNum 3 and the package in two grids plus
                        // "contained" 1 gives diff 0.
                        int diff = totalNum - totalContainNum;
                        if (diff == 0) {
                            pendingFirstInstall = false;
                            if (contained == 0) {
                                pendingFirstInstall = true;
                                addInstallingApp(appInfo);
                            } else {
                                // With every list already holding the package, a new grid is
                                // created at the next uid and the install is sent for that uid.
                                int nextUid = gridContainer.getNextUid();
                                gridContainer.addGridViews(1);
                                addAppAtPosition(appInfo, nextUid);
                                sendInstallMessage(appInfo, nextUid);
                            }
                        } else if (diff == 1) {
                            appInfo.setPreToList(true);
                            gridContainer.addGridViews(1);
                            addAppAtEnd(appInfo);
                        } else {
                            gridContainer.addGridViews(1);
                            appInfo.setPreToList(true);
                            addAppAtEnd(appInfo);
                        }
                    } else if (contained != 0) {
                        // Free path for a listed app: the grid holding the package gives the uid,
                        // and that uid's list is loaded.
                        int uid = gridContainer.findGridByPackage(appInfo.getAppPackageName());
                        Logger2.logDebug("MainFragment", "free onReceive: totalNum = " + totalNum + " nextUid = " + uid);
                        ArrayList<AppInfo> uidList = InitialData.getInstance(activity).getAppList(-1, uid);
                        // A grid is added when the uid lies past the counted grids or its list is
                        // empty; for example uid 3 with totalNum 2 gives 4 > 2, so one grid is
                        // added.
                        if (uid + 1 > totalNum || uidList.isEmpty()) {
                            gridContainer.addGridViews(1);
                        }
                        // The grid at index uid - 1 is updated only if the app was really added,
                        // since addAppToList returns false for a package already present.
                        if (addAppToList(uidList, appInfo, uid)) {
                            gridContainer.setGridData(uidList, uid - 1);
                        }
                        AppGridView gridView = gridContainer.getGridView(uid - 1);
                        if (gridView != null) {
                            gridView.lastGrid = true;
                        }
                        sendInstallMessage(appInfo, uid);
                    } else {
                        addInstallingApp(appInfo);
                    }
                } else if (type == AppListManager.statusRemoved) {
                    // A removed app is dropped from the use list only for a non-zero user; entries
                    // with download status 1 are kept, and uid 0 just redraws.
                    int userId = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    List<AppInfo> appInfoList = useAppAdapter.getAppInfoList();
                    if (pkg == null || pkg.length() == 0) {
                        return;
                    }
                    if (userId != 0) {
                        boolean removed = false;
                        Iterator<AppInfo> iterator = appInfoList.iterator();
                        while (iterator.hasNext()) {
                            AppInfo info = iterator.next();
                            if (info != null && pkg.equals(info.getAppPackageName())
                                    && info.getDownloadStatus() != 1) {
                                iterator.remove();
                                removed = true;
                            }
                        }
                        if (removed) {
                            refreshUseAppList();
                            useAppAdapter.notifyData();
                        }
                    } else {
                        useAppAdapter.notifyDataSetChanged();
                    }
                    // Rebuilds the other grids and removes the grid whose tag equals this user id.
                    refreshOtherGridView(userId);
                    AppListManager gameManager = AppListManager.getInstance();
                    gameManager.initContext(activity);
                    // If the list manager still has a record for the package and uid, message 8 is
                    // queued with its save path so the install path runs for that uid.
                    AppDetail appDetail = gameManager.getAppDetail(pkg, userId);
                    if (appDetail != null) {
                        String[] msg = {appDetail.savePath, appDetail.packageName};
                        Message installMsg = handler.obtainMessage(8);
                        installMsg.obj = msg;
                        installMsg.arg1 = userId;
                        handler.sendMessage(installMsg);
                    }
                    // Clears the pre-to-list lock so the add button and back handling stop
                    // treating an item as pending.
                    AnimationLock.preToList = false;
                }
                // Checked with a separate if rather than else-if, so it runs after the branches
                // above whenever the type equals the downloading status.
                if (type == AppListManager.statusDownloading) {
                    ArrayList<AppInfo> allAppList = InitialData.getInstance(activity).getAppList();
                    String apkPath = intent.getStringExtra("apkPath");
                    String pkg = intent.getStringExtra("pkg");
                    // A non-empty apkPath queues message 8 with arg1 left at 0, so the install
                    // targets uid 0.
                    if (apkPath != null && apkPath.length() > 0) {
                        pendingAnimation = true;
                        String[] msg = {apkPath, pkg};
                        Message installMsg = handler.obtainMessage(8);
                        installMsg.obj = msg;
                        handler.sendMessage(installMsg);
                    }
                    // Older message-6 requests are dropped first so only the latest result toggles
                    // the component; it is sent 10 ms later.
                    handler.removeMessages(6);
                    Message updateRecommApp = handler.obtainMessage(6);
                    int recommended = 0;
                    if (allAppList != null && allAppList.size() > 0) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("*/*");
                        try {
                            for (Integer utype : BroadcastHelper.getInstance().getTypeList()) {
                                List<ResolveInfo> resolves = BroadcastHelper.getInstance().queryActivities(context, utype, sendIntent);
                                if (resolves != null && resolves.size() > 0) {
                                    breakPoint:
                                    for (ResolveInfo re : resolves) {
                                        if (re != null && re.activityInfo != null) {
                                            for (AppInfo ai : allAppList) {
                                                if (ai != null && re.activityInfo.packageName.equals(ai.getAppPackageName())) {
                                                    recommended = 1;
                                                    break breakPoint;
                                                }
                                            }
                                        }
                                    }
                                    if (recommended == 1) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    updateRecommApp.arg1 = recommended;
                    handler.sendMessageDelayed(updateRecommApp, 10L);
                    if (allAppList != null) {
                        // The recommendation count is rebuilt only when the sender sets
                        // "refreshRecomm"; the adapter is then reattached and both grids reloaded.
                        if (intent.getBooleanExtra("refreshRecomm", false)) {
                            List<AppDetail> adList = RecommendHelper.getRecommendAppList(BaseFragment.this.context, allAppList);
                            useAppAdapter.setRecommNum(adList);
                        }
                        useAppGrid.setAdapter(useAppAdapter);
                        refreshUseAppList();
                        if (gridContainer != null) {
                            gridContainer.refreshAllGrids(true);
                        }
                    }
                }
            } else if (action.equals(hostPackage + ".action.billing_changed")) {
                // Billing broadcasts pass their "type" straight to onBillingChanged, which
                // compares it with the stored VIP type.
                int type = intent.getIntExtra("type", 0);
                Log.d("MainFragment", "boadcast type:" + type);
                onBillingChanged(type);
            } else if (action.equals(hostPackage + ".action.switch.button")) {
                // behavior 1 redraws the grid for uid (index uid - 1) or, for uid 0, the use grid,
                // then flips the menu button between menu and done; 2 sets the first section's
                // visibility; 3 re-reads the private app count.
                int behavior = intent.getIntExtra("behavior", 0);
                int uid = intent.getIntExtra("uid", 0);
                if (behavior == 1) {
                    if (gridContainer != null && uid != 0) {
                        AppGridView gridView = gridContainer.getGridView(uid - 1);
                        if (gridView != null) {
                            gridView.refresh();
                        }
                    }
                    if (useAppAdapter != null && uid == 0) {
                        useAppAdapter.notifyDataSetChanged();
                    }
                    animateMenuButton();
                } else if (behavior == 2) {
                    int visibility = intent.getIntExtra("view_gone_visible", 0);
                    setFirstRelativeVisibility(visibility);
                } else if (behavior == 3) {
                    // The private-add tile is shown when any private app exists, and the first
                    // section is made visible again if it had been hidden.
                    int privCount = VipManager.getInstance().getPrivateAppCount(context);
                    if (useAppAdapter != null) {
                        useAppAdapter.needAddPriv = privCount > 0;
                        if (useAppAdapter.needAddPriv && firstRelative != null
                                && firstRelative.getVisibility() == View.GONE) {
                            setFirstRelativeVisibility(View.VISIBLE);
                        }
                        useAppAdapter.notifyData();
                    }
                }
            } else if (action.equals(hostPackage + ".b64.action.addList.done")) {
                Log.d("MainFragment", "boadcast .b64.action.addList.done");
                Log.d("MainFragment", "结束动画 from=" + intent.getIntExtra("from", 0));
                // "from" 1 stops the recommendation animation, 2 and 3 stop the launch animation,
                // and 3 also resets the fake home state.
                if (intent.getIntExtra("from", 0) == 1) {
                    if (useAppAdapter != null) {
                        useAppAdapter.stopRecAnim();
                    }
                } else if (intent.getIntExtra("from", 0) == 2) {
                    Log.d("MainFragment", "GZPTEST onReceive: 1");
                    if (useAppAdapter != null) {
                        useAppAdapter.stopLaunchAnim();
                    }
                } else if (intent.getIntExtra("from", 0) == 3) {
                    Log.d("MainFragment", "GZPTEST onReceive: 2");
                    if (useAppAdapter != null) {
                        useAppAdapter.stopLaunchAnim();
                    }
                    FakeHomeManager.getInstance().reset(context);
                } else {
                    // Any other "from" value finishes an add: message 9 carries the package with
                    // arg1 0, and the list manager marks the package as added.
                    String pkg = intent.getStringExtra("pkg");
                    handler.removeMessages(9);
                    Message overMsg = handler.obtainMessage(9);
                    overMsg.obj = pkg;
                    handler.sendMessage(overMsg);
                    if (!TextUtils.isEmpty(pkg)) {
                        AppListManager gameManager = AppListManager.getInstance();
                        gameManager.initContext(context);
                        gameManager.markAdded(pkg, true);
                    }
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; the IO tasks below post back to it for UI work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // arg1 1 enables the fixed component and anything else disables it; DONT_KILL_APP
                // keeps the process alive while the state changes.
                case 6: {
                    PackageManager pm = context.getPackageManager();
                    if (message.arg1 == 1) {
                        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                "old.com.pi1d.l6v.cxp94hn09bzfq"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                        break;
                    }
                    pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                            "old.com.pi1d.l6v.cxp94hn09bzfq"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    break;
                }
                // obj must be a two-element String array {savePath, package} and arg1 the target
                // uid; for any other obj the adapter's installing state is just cleared.
                case 8: {
                    Log.d("MainFragment", "handleMessage: MSG_INSTALL_APP");
                    String[] msg = (String[]) message.obj;
                    if (msg != null && msg.length == 2) {
                        final String savePath = msg[0];
                        final String pkgName = msg[1];
                        final int uid = message.arg1;
                        Log.d("MainFragment", "handleMessage: " + Arrays.toString(msg) + ", " + uid);
                        // The install and the list-file edits run on an IO thread; the message-9
                        // handling that follows comes back through this handler.
                        ThreadPoolRecycler.executeIo(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> params = new HashMap<>();
                                params.put("appname", pkgName);
                                AppsTracker.trackEvent(context, "add_app", params);
                                PlatSdk.getInstance().setPendingAdd(true);
                                boolean cached = PlatSdk.getInstance()
                                        .installGameChecked(context, savePath, false, uid, true);
                                Log.d("MainFragment", "run: makeAppCacheNew " + cached);
                                if (cached) {
                                    AppListManager gameManager = AppListManager.getInstance();
                                    // For a package the list manager reports as blocked, a toast
                                    // is posted to the main thread and the app is pre-started in
                                    // the target uid; otherwise preStarted stays false.
                                    boolean canPreStart = AppListManager.isBlockedPackage(pkgName, context);
                                    boolean preStarted;
                                    if (canPreStart) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String hint = ResourceUtil.getString2(context,
                                                        "prestart_in_install");
                                                ToastUtils.show(context, hint);
                                            }
                                        });
                                        preStarted = PlatSdk.getInstance().preStartApp(context, savePath, pkgName, uid);
                                    } else {
                                        preStarted = false;
                                    }
                                    Log.d("MainFragment", "run: canPreStart = " + canPreStart + ", " + pkgName + ", " + preStarted);
                                    // When the package is listed for this uid, its record is
                                    // rewritten with the save path and dstatus "1".
                                    if (gameManager.existsInAppListUid(pkgName, -1, 0, uid)) {
                                        Map<String, String> record = new HashMap<>();
                                        record.put("savepath", savePath);
                                        record.put("dstatus", String.valueOf(1));
                                        gameManager.editAppListFileDetail2("", pkgName, record, gameManager.getDefaultAppListPath(uid));
                                    }
                                    // Marks that an install has completed once;
                                    // playLastUseAnimation reads this flag to decide whether to
                                    // play the first-time hand hint.
                                    SharedPreferences firstPref = context.getSharedPreferences("first_animation",
                                            Context.MODE_MULTI_PROCESS);
                                    if (!firstPref.getBoolean("not_first_animation", false)) {
                                        firstPref.edit().putBoolean("not_first_animation", true).commit();
                                    }
                                    GameHelper.getIntance().checkLoginSdk(context, pkgName, uid);
                                    if (GameHelper.getIntance().checkAvailable(pkgName, context)) {
                                        GameHelper.getIntance().checkGmsSdkStatus(context, uid);
                                    }
                                }
                                // Message 9 is sent whether or not the install succeeded; only the
                                // previous pending one is removed.
                                handler.removeMessages(9);
                                Message overMsg = handler.obtainMessage(9);
                                overMsg.obj = pkgName;
                                overMsg.arg1 = uid;
                                // While the hand hint is showing, the finish runs at once;
                                // otherwise the grid tagged with this uid loses its highlight, the
                                // installing lock is released and the finish waits 1000 ms.
                                if (HandHintOverlay.getInstance().active) {
                                    handler.sendMessage(overMsg);
                                } else {
                                    if (gridContainer != null) {
                                        for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                                            AppGridView view = gridContainer.getGridView(i);
                                            if (Integer.parseInt(view.getTag().toString()) == uid) {
                                                view.highlighted = false;
                                                AnimationLock.installing = false;
                                            }
                                        }
                                    }
                                    handler.sendMessageDelayed(overMsg, 1000L);
                                }
                            }
                        });
                        break;
                    }
                    // Reached only when obj was not a valid pair; the adapter's installing flag is
                    // reset so the last tile does not stay in its installing state.
                    if (useAppAdapter != null) {
                        useAppAdapter.setInstallingLastUseItem(false);
                        Log.d("MainFragment", "GZPTEST setInstallingLastUseItem2: ");
                    }
                    break;
                }
                // Finishes an install: uploads the add-guide statistic once, reloads the use list
                // and grids, drops the hand hint and progress dialog, then decides how to start
                // the app.
                case 9: {
                    Log.d("MainFragment", "MSG_INSTALL_OVER");
                    // AddGuideState is set when the add button opens the picker; clearing it here
                    // uploads the "completed add" event once per tap.
                    if (AddGuideState.isPending()) {
                        AddGuideState.setPending(false);
                        StatisticsBuilder.create().newBean()
                                .withDescription("点击【+】并完成应用选择和添加")
                                .withPriKey1(35000).uploadImmediate(context);
                    }
                    if (useAppAdapter != null) {
                        useAppAdapter.setInstallingLastUseItem(false);
                        Log.d("MainFragment", "GZPTEST setInstallingLastUseItem3: ");
                        refreshUseAppList();
                        useAppAdapter.notifyDataSetChanged();
                    }
                    HandHintOverlay.getInstance().release();
                    AnimationLock.preToList = false;
                    if (gridContainer != null) {
                        gridContainer.refreshAllGrids(true);
                    }
                    ProgressDialogUtil.getInstance().cancelProgress();
                    // uid comes from arg1; senders that set no arg1 give 0, which skips the
                    // free-start branch.
                    int uid = message.arg1;
                    if (uid > 0) {
                        // A free user in an extra uid with a String package starts through
                        // startWithCheck while "one_time_free_start" is true (the default); every
                        // other case goes to startIfAutoEnabled.
                        if (!VipManager.getInstance().isVipActive(context) && message.obj instanceof String
                                && SpUtil.get(context, "pay_config", "one_time_free_start", true)) {
                            AppStartUtil.startWithCheck(context, uid, (String) message.obj);
                            break;
                        }
                    }
                    AppStartUtil.startIfAutoEnabled(context, uid, (String) message.obj);
                    break;
                }
                case 10:
                    if (splashAdManager != null) {
                        splashAdManager.fetchBannerAd(BaseFragment.this);
                    }
                    break;
                // Polls once a second until the list manager has a user id, then asks the server
                // for the reward info.
                case 11:
                    if (TextUtils.isEmpty(AppListManager.getInstance().getUserId())) {
                        handler.removeMessages(11);
                        handler.sendEmptyMessageDelayed(11, 1000L);
                        break;
                    }
                    handler.removeMessages(11);
                    requestServerInfo();
                    break;
                // Sent from onCreate so binding happens after onCreate has returned.
                case 12:
                    promoManager.bind();
                    break;
                // Assistant mode imports the packages held by PendingImportManager; otherwise they
                // are read from the launch intent's "pkgs" extra.
                case 13:
                    if (GlobalConfig.isAssistantMode(context)) {
                        importAppsFromPending();
                        break;
                    }
                    importAppsFromIntent();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both the dismissal and the error go to showMainView, so the main layout appears whether or
     * not the ad showed.
     */
    private AdSplashCallBack splashCallback = new AdSplashCallBack() {
        @Override
        public void onAdClick(Ads_TongjiData param) {
            Log.d("MainFragment", "onAdClick: ");
        }

        @Override
        public void onAdDismissed() {
            Log.d("MainFragment", "onAdDismissed: ");
            showMainView();
        }

        // Nothing to do here: showSplashAd already made the splash layout visible when the request
        // started.
        @Override
        public void onAdLoaded(ViewGroup adViewParent, Ads_TongjiData responseObject) {

        }

        @Override
        public void onError(Ads_TongjiData param, String errorMessage, int errorCode) {
            Log.d("MainFragment", "onError: errorMessage:" + errorMessage + "   errorCode:" + errorCode);
            showMainView();
        }
    };

    /**
     * Called from onAttach after context is set; the prefs must be opened before checkSplashTime
     * reads them, and the ad manager is created once and reused.
     */
    private void initAdSwitcher() {
        adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        checkSplashTime();
        Log.d("MainFragment", "timeIsOk:" + timeIsOk);
        if (splashAdManager == null) {
            splashAdManager = new BannerAdManager(context);
        }
        splashAdManager.loadBannerConfig();
    }


    /**
     * Check the splash ad display time.
     * Before invoking this method, ensure that the adSwitcherPrefs has been initialized.
     * <p>
     * timeIsOk true -> can show splash ads
     * false -> cannot show splash ads
     *
     * @see #adSwitcherPrefs
     * @see #timeIsOk
     */
    private void checkSplashTime() {
        // VIP users never get a splash ad, and the time prefs are not touched.
        if (VipManager.getInstance().isVipActive(context)) {
            timeIsOk = false;
            return;
        }
        int currentversion = Build.VERSION.SDK_INT;
        timeIsOk = false;
        // MODE_MULTI_PROCESS on API 11 and above lets other processes see the splash times written
        // here.
        int mode = currentversion < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        splashTimePrefs = context.getSharedPreferences("adSwitcherTime", mode);

        // Keys share a prefix from InitFactory: "time" is the minutes between splashes (-1 unset),
        // "minInterTime" the minutes after a shortcut splash, and "splashStartMinute" a time
        // window where -1 and -2 both mean none.
        String state = InitFactory.getPref("sl", 1);
        int adSwitcher1 = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
        int minInterTime = adSwitcherPrefs.getInt(state + "minInterTime", 0);
        int initSplashStartTimeMinute = adSwitcherPrefs.getInt(state + "splashStartMinute", -2);
        Log.d("MainFragment", "isSplashTime: minInterTime:" + minInterTime + " splashStartMinute:" + initSplashStartTimeMinute);
        long lasttime = adSwitcherPrefs.getLong("lasttime", 0);
        long time = System.currentTimeMillis();
        long difftime = Math.abs(time - lasttime);
        long lasttime1 = splashTimePrefs.getLong("lasttime", 0);
        // When the time file has no value but the adSwitcher file has one, it is copied across so
        // both files start from the same moment.
        if (lasttime1 == 0 && lasttime != 0) {
            splashTimePrefs.edit().putLong("lasttime", lasttime).commit();
            lasttime1 = lasttime;
        }
        long difftime1 = Math.abs(time - lasttime1);
        Log.d("MainFragment", "sp1 time:" + adSwitcher1 + "  difftime:" + difftime + "  lasttime:" + lasttime + ", mContext = " + context);
        Log.d("MainFragment", "sp1 time:" + adSwitcher1 + "  2 difftime:" + difftime1 + "  2 lasttime:" + lasttime1);
        // First run: both files record now and no splash is shown, so the first splash can come
        // one interval later at the earliest.
        if (lasttime1 == 0) {
            adSwitcherPrefs.edit().putLong("lasttime", time).commit();
            splashTimePrefs.edit().putLong("lasttime", time).commit();
            timeIsOk = false;
        } else {
            // With a window set, SplashTimeUtil decides using the interval, the last time and the
            // minimum gap.
            if (initSplashStartTimeMinute != -1 && initSplashStartTimeMinute != -2) {
                /****开屏广告限制时间段设置*******/
                SplashTimeUtil.initSplashStartTime(context, initSplashStartTimeMinute);
                timeIsOk = SplashTimeUtil.shouldShowSplash(context, adSwitcher1, lasttime1, minInterTime);
            } else if (adSwitcher1 > 0 && difftime1 > TimeUnit.MINUTES.toMillis(adSwitcher1)) {
                timeIsOk = true;
            }
        }

        long msDiffTime = 0;
        // A second gate: a shortcut splash within minInterTime minutes blocks this one; for
        // example minInterTime 10 and a shortcut splash 4 minutes ago sets timeIsOk false. With
        // minInterTime 0 the gate cannot block, since the difference is never negative.
        if (timeIsOk) {
            long shortcutSplashLastTime = splashTimePrefs.getLong("shortcut_splash_lasttime", 0);
            Log.d("MainFragment", "shortcutSplashLastTime = " + shortcutSplashLastTime);
            msDiffTime = Math.abs(System.currentTimeMillis() - shortcutSplashLastTime);
            if (msDiffTime < TimeUnit.MINUTES.toMillis(minInterTime)) {
                timeIsOk = false;
            }
        }

        Log.d("MainFragment", "ms diffTime = " + TimeUnit.MILLISECONDS.toMinutes(msDiffTime) + ", timeIsOk = " + timeIsOk + ", miniTime = " + minInterTime);
        Log.d("MainFragment", "isSplashTime: timeIsOk = " + timeIsOk);
    }

    /**
     * Check and load splash ad.
     *
     * @see #showSplashAd()
     * @see #showMainView()
     */
    private void startSplashFlow() {
        // Only non-VIP users with a network at attach time try for an ad; showSplashAd rechecks
        // the timing itself.
        if (hasNetwork && !VipManager.getInstance().isVipActive(context)) {
            showSplashAd();
        } else {
            showMainView();
        }
    }

    /**
     * Re-runs checkSplashTime so the decision uses the current time rather than the value computed
     * in onAttach.
     */
    private void showSplashAd() {
        checkSplashTime();
        if (timeIsOk && hasNetwork) {
            // A false return means no request was made, so the main view is shown at once; on
            // true, splashCallback calls showMainView when the ad ends or fails.
            if (splashAdManager.fetchSplashAd(splashCallback)) {
                if (splashLayout != null) {
                    splashLayout.setVisibility(View.VISIBLE);
                    Drawable drawable = ResourceLookup.getDrawableByName(context, "adv_bg");
                    ViewUtils.setBackgroundDrawable(splashLayout, drawable, "rl_splash");
                }
            } else {
                showMainView();
            }
        } else {
            showMainView();
        }
    }

    /**
     * Can run more than once (after a splash ad and from onActivityCreated), so its one-time steps
     * are guarded by prefs.
     */
    private void showMainView() {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences powersp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String showButton = powersp.getString("from", "");
        String infoJson = powersp.getString("infoJson", "");
        int permNum = PermissionConfigUtil.getModelGroup();
        // The shortcut notice shows only for model group -1 after an "addIcon" request; removing
        // the keys keeps it from showing again.
        if (permNum == -1 && TextUtils.equals(showButton, "addIcon")) {
            NoticeUtil.showShortcutNotice(context, 2, infoJson);
            powersp.edit().remove("from").remove("infoJson").apply();
        }
        // On first start the splash is hidden at once; otherwise it fades to half alpha over 200
        // ms, then is hidden with alpha set back to 1 so its next showing is opaque.
        if (isFirstStart) {
            if (splashLayout != null) {
                splashLayout.setVisibility(View.GONE);
            }
            if (fullLayout != null) {
                fullLayout.setVisibility(View.VISIBLE);
            }
        } else {
            int mShortAnimationDuration =
                    200;
            Log.e("MainFragment", "mShortAnimationDuration=" + mShortAnimationDuration);
            if (splashLayout != null) {
                splashLayout.animate()
                        .alpha(0.5f)
                        .setDuration(mShortAnimationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                splashLayout.setAlpha(1.0f);
                                splashLayout.setVisibility(View.GONE);
                            }
                        });
            }

            if (fullLayout != null) {
                fullLayout.setVisibility(View.VISIBLE);
            }
        }

        SharedPreferences chargelockSharedPreferences = context.getSharedPreferences("chargelockSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        Long newUserTime = chargelockSharedPreferences.getLong("newuserEnterTime", 0);
        // The first call records the user's entry time and arms the rating dialog.
        if (newUserTime == 0) {
            newUserTime = System.currentTimeMillis();
            chargelockSharedPreferences.edit().putLong("newuserEnterTime", newUserTime).commit();
            chargelockSharedPreferences.edit().putInt("gradeDialog", 1).commit();
        }

        // The rating dialog is shown once, after more than 3 days (259200000 ms) since that entry;
        // the flag is reset to 0 before showing.
        int showGradeDialog = chargelockSharedPreferences.getInt("gradeDialog", 0);
        if (showGradeDialog == 1 && (System.currentTimeMillis() - newUserTime) > TimeUnit.DAYS.toMillis(3)) {
            chargelockSharedPreferences.edit().putInt("gradeDialog", 0).commit();
            showGradeDialog();
        }
    }

    private void showGradeDialog() {
        String title = ResourceUtil.getString2(context, "dialog_title");
        String content = ResourceUtil.getString2(context, "cm_content1");
        String cancelButton = ResourceUtil.getString2(context, "cancel");
        String okButton = ResourceUtil.getString2(context, "praise");

        CustomNoticeDialogUtil.ButtonCallback callback = new CustomNoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            // The right button closes the dialog and starts the in-app review flow for the
            // activity.
            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                ReviewUtil.startInAppReview(activity);
            }
        };

        Dialog alertDialog = CustomNoticeDialogUtil.getSimpleDialog(context,
                title, false, content, false, cancelButton, okButton, callback, false, null);

        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Scrolls so the last app tile in the use grid is fully on screen; it returns quietly when the
     * tile has not been laid out yet.
     */
    private void scrollToLastItem() {
        if (scrollView == null || useAppAdapter == null) {
            return;
        }
        // The private-add tile, when shown, sits before the apps, so the last app is at
        // addPostionId + size - 1; for example the tile plus 4 apps gives child 4.
        int addPostionId = useAppAdapter.needAddPriv ? 1 : 0;
        int size = useAppAdapter.getAppInfoList().size();
        Log.d("MainFragment", "use app size = " + size + ", addPostionId = " + addPostionId + ", childCount = " + useAppGrid.getChildCount());
        if (size == 0) {
            return;
        }
        int lastPositionId = addPostionId + size - 1;
        if (lastPositionId >= useAppGrid.getChildCount()) {
            return;
        }
        View childView = useAppGrid.getChildAt(lastPositionId);
        Log.d("MainFragment", "childView = " + childView);
        if (childView == null) {
            return;
        }
        float scrollY = scrollView.getScrollY();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int[] xy = new int[2];
        childView.getLocationOnScreen(xy);
        int rawX = xy[0];
        int rawY = xy[1];
        Log.d("MainFragment", "scrollY = " + scrollY + ", heightPixels = " + heightPixels + ", rawX = "
                + rawX + ", rawY = " + rawY);
        // A tile running past the screen bottom scrolls down by the overflow; for example rawY
        // 1800, height 200 and screen 1920 scroll by 80.
        if (rawY + childView.getHeight() >= heightPixels) {
            int y1 = rawY - heightPixels + childView.getHeight();
            Log.d("MainFragment", "y1 = " + y1);
            scrollView.scrollBy(0, y1);
            Log.d("MainFragment", "x = " + childView.getX() + ", y = "
                    + childView.getY() + ",scrollY = " + scrollView.getScrollY());
        }
        // titleBar is assigned in showMenuPopup; before the menu has opened it is null, the height
        // is 0, and the upward scroll happens only for a tile above the screen top.
        int titleBarHeight = titleBar != null ? titleBar.getHeight() : 0;
        Log.d("MainFragment", "titleBarHeight = " + titleBarHeight);
        // y2 is negative here, so scrollBy moves the view up until the tile clears the title bar
        // and status bar.
        if (rawY < titleBarHeight) {
            int y2 = rawY - (titleBarHeight + ResourceUtil.getStatusBarHeight());
            Log.d("MainFragment", "y2 = " + y2);
            scrollView.scrollBy(0, y2);
        }
    }


    /**
     * The context must be an Activity, since it is cast and used to post the work to the UI
     * thread.
     */
    @SuppressWarnings("deprecation")
    public static void showRelevanceDialog(final Context context,
                                           final String packageName,
                                           final CustomNoticeDialogUtil.ButtonCallback callback) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PackageManager pm = context.getPackageManager();
                    // A missing package throws from getApplicationInfo; the catch below prints it
                    // and no dialog is shown.
                    String appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
                    String originalString = ResourceUtil.getString2(context,
                            "relevance_notice");
                    String content = String.format(originalString, appName);
                    String positiveButtonText;
                    // One device model gets a different positive button label; all others get
                    // "i_know".
                    if ("zuk z2131".equalsIgnoreCase(Build.MODEL)) {
                        positiveButtonText = ResourceUtil.getString2(context, "set_it");
                    } else {
                        positiveButtonText = ResourceUtil.getString2(context, "i_know");
                    }

                    Dialog alertDialog = CustomNoticeDialogUtil.getSimpleDialog(context, content,
                            true, "", positiveButtonText, callback);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupMenuItem(View v, String menuName, String tagName) {
        bindMenuItem(v, menuName, tagName, true);
    }

    /**
     * The TextView is found by resource name and its RelativeLayout parent becomes the clickable
     * item; the parent's tag is the label that onClick switches on.
     */
    private void bindMenuItem(View v, String menuName, String tagName,
                              boolean visible) {
        int resId = resources.getIdentifier(menuName, "id", context.getPackageName());
        if (resId > 0) {
            TextView tvView = (TextView) v.findViewById(resId);
            if (tvView != null) {
                RelativeLayout parentRl = (RelativeLayout) tvView.getParent();
                if (visible) {
                    // Of the visible items, only "task_manager" is forced visible here; the others
                    // keep their layout visibility.
                    if ("task_manager".equals(tagName)) {
                        parentRl.setVisibility(View.VISIBLE);
                    }
                    parentRl.setTag(tagName);
                    parentRl.setOnClickListener(this);
                } else {
                    parentRl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match on the package against the list fetched with argument 1.
     */
    private boolean isNotInUseList(String appPackageName) {
        List<AppInfo> useList = InitialData.getInstance(activity).getAppList(1);
        for (AppInfo info : useList) {
            if (info.getAppPackageName().equals(appPackageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Refuses a null list or app, or a package already present (case-insensitive), and returns
     * false; otherwise it appends an AppInfo built from appInfo with the given uid and returns
     * true.
     */
    private boolean addAppToList(List<AppInfo> list, AppInfo appInfo, int uid) {
        if (list == null || appInfo == null) {
            return false;
        }
        for (AppInfo a : list) {
            if (appInfo.getAppPackageName().equalsIgnoreCase(a.getAppPackageName())) {
                return false;
            }
        }
        AppInfo ninfo = new AppInfo(appInfo);
        ninfo.setUid(uid);
        list.add(ninfo);
        return true;
    }

    /**
     * Puts the app into the use grid (uid 0), shows the first section and starts the install; the
     * progress dialog started here is cancelled by message 9.
     */
    private void addInstallingApp(AppInfo appInfo) {
        pendingAnimation = true;
        // notifyDataSetChanged runs only when the package was new, but the install is sent in both
        // cases.
        boolean added = addAppToList(useAppAdapter.getAppInfoList(), appInfo, 0);
        if (firstRelative != null && firstRelative.getVisibility() == View.GONE) {
            setFirstRelativeVisibility(View.VISIBLE);
        }
        if (added) {
            useAppAdapter.notifyDataSetChanged();
        }
        sendInstallMessage(appInfo, 0);
        if (useAppAdapter != null) {
            IconAnimation iconAnimation = useAppAdapter.getIconAnimation();
            if (iconAnimation != null) {
                iconAnimation.setAnimLastUseItem(true);
            }
            useAppAdapter.setInstallingLastUseItem(true);
            ProgressDialogUtil.getInstance().startProgress(context);
        }
    }

    /**
     * Nothing happens when the list manager has no record for the package and uid, because the
     * save path comes from that record.
     */
    private void sendInstallMessage(AppInfo appinfo, int uid) {
        AppListManager gameManager = AppListManager.getInstance();
        gameManager.initContext(activity);
        AppDetail appDetail = gameManager.getAppDetail(appinfo.getAppPackageName(), uid);
        if (appDetail != null) {
            for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                AppGridView view = gridContainer.getGridView(i);

                // The grid whose tag equals the uid is highlighted and the installing lock set;
                // message 8 later clears both.
                if (Integer.parseInt(view.getTag().toString()) == uid) {
                    view.highlighted = true;
                    AnimationLock.installing = true;
                    adapterPaused = true;
                }
            }
            // arg1 carries the uid so the install, the record edit and message 9 all target the
            // same user.
            String[] msg = {appDetail.savePath, appDetail.packageName};
            Message myMsg = handler.obtainMessage(8);
            myMsg.obj = msg;
            myMsg.arg1 = uid;
            handler.sendMessage(myMsg);
        }
    }

    /**
     * 展示激励广告设置信息
     */
    private boolean needShowAdmobIcon() {
        // Restricted builds, VIP users and intercepted devices get no reward icon; neither does a
        // user with no server info stored yet.
        if (GlobalConfig.isRestricted(context)) {
            return false;
        }
        boolean vip = VipManager.getInstance().isVipActive(context);
        if (vip) {
            return false;
        }
        if (AdInterceptor.shouldIntercept(context)) {
            return false;
        }
        if (TextUtils.isEmpty(SpUtil.get(context, "admob_award", "server_info", ""))) {
            return false;
        }
        try {
            boolean parseResult = AdmobAwardUtil.parseServerInfo(context);
            Log.d("MainFragment", "checkNeedShowAdmobIcon: parseResult = " + parseResult);
            if (parseResult) {
                int showIcon = SpUtil.get(context, "admob_award", "show_icon", 1);
                Log.d("MainFragment", "checkNeedShowAdmobIcon: showIcon = " + showIcon);
                if (showIcon == 1) {
                    // Returning true also records that the icon was shown, so this method has a
                    // side effect as well as a result.
                    SpUtil.put(context, "admob_award", "has_showed", true);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Fetches reward configuration for the current user and stores it under "admob_award"; without
     * a user id it retries through message 11 after 2 seconds.
     */
    private void requestServerInfo() {
        if (GlobalConfig.isRestricted(context)) {
            return;
        }
        String userId = AppListManager.getInstance().getUserId();
        Log.d("MainFragment", "toServer: userId = " + userId);
        if (TextUtils.isEmpty(userId)) {
            handler.removeMessages(11);
            handler.sendEmptyMessageDelayed(11, 2000L);
            return;
        }
        // The request body is built by RewardVipActivity and encrypted before posting to the
        // activity URL.
        String content = RewardVipActivity.buildParams(context, "1");
        String encode = ContentCipher.encrypt(content);
        Log.d("MainFragment", "toServer: content = " + content + ", encrypt = " + encode);
        OkNetUtil instance = OkNetUtil.getInstance();
        instance.postRequestAsync(ApiUrls.activityUrl, encode, new OkNetUtil.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("MainFragment", "onSuccess: response = " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // A failed URL decode leaves decode empty, and nothing is stored.
                String decode = "";
                try {
                    decode = URLDecoder.decode(response, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Log.d("MainFragment", "onSuccess: decode = " + decode);
                if (!TextUtils.isEmpty(decode)) {
                    SpUtil.put(context, "admob_award", "server_info", decode);
                    boolean show = needShowAdmobIcon();
                    if (useAppAdapter != null) {
                        useAppAdapter.setNeedShowAdmobAdward(show);
                        if (show) {
                            recordAdmobIconStat();
                        }
                        useAppAdapter.notifyDataSetChanged();
                    }
                    // When the VIP state changed, this fragment's onResume runs again so the lock
                    // icon, receivers and ads follow the new state.
                    if (VipManager.isVipChanged(context)) {
                        onResume();
                    }
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("MainFragment", "onFailed: info = " + info);
            }
        });
    }

    /**
     * Builds the main screen; it runs from onActivityCreated and again on the first resume after
     * VIP becomes active.
     */
    private void initViews() {
        initTopBarColors();
        initGridContainer();
        initButtons();
        if (splashAdManager != null) {
            splashAdManager.initBanner((ViewGroup) getView());
        }
        // The receiver is registered before initUseAppGrid builds the adapter that several of its
        // branches use.
        registerInstallReceiver();

        initUseAppGrid();

        int fullId = resources.getIdentifier("full_layout", "id", context.getPackageName());
        fullLayout = (RelativeLayout) activity.findViewById(fullId);
        // Taps on the full layout or the shadow leave edit mode through handleEditMode.
        fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEditMode();
            }
        });

        int shadowId = resources.getIdentifier("shadow_view", "id", context.getPackageName());
        shadowView = activity.findViewById(shadowId);
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEditMode();
            }
        });

        // The splash id is looked up in rootView, not the activity, and clicks on it go to
        // onClick.
        int splashId = resources.getIdentifier("rl_splash", "id", packageName);
        splashLayout = (RelativeLayout) rootView.findViewById(splashId);
        splashLayout.setOnClickListener(this);
    }

    private void initButtons() {

        int mainScrollId = resources
                .getIdentifier("main_scroller", "id", packageName);
        // Ids come from getIdentifier; 0 means the name is not in this build, so that view is
        // skipped.
        if (mainScrollId > 0) {
            scrollView = (AnimatedScrollView) getView().findViewById(
                    mainScrollId);
        }
        int titleTextId = resources.getIdentifier("tv_main_title", "id",
                packageName);
        if (titleTextId > 0) {
            getView().findViewById(titleTextId).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        int menuId = resources.getIdentifier("ib_menuorcontent", "id",
                packageName);
        if (menuId > 0) {
            menuButton = (Button) getView().findViewById(menuId);
            if (menuButton != null) {
                ViewUtils.setBackgroundDrawable(menuButton, ResourceLookup.getDrawableByName(context, "icn_more"), "ib_menuorcontent");
                menuButton.setOnClickListener(this);
            }
        }

        int lockId = resources.getIdentifier("ib_lock", "id", packageName);
        if (lockId > 0) {
            lockButton = (ImageButton) getView().findViewById(lockId);
            if (lockButton != null) {
                ViewUtils.setImageSource(lockButton, ResourceLookup.getDrawableByName(context, "lock_main"), "ib_lock");
                lockButton.setOnClickListener(this);
                // The lock button starts hidden for free users; onBillingChanged shows it again
                // after a purchase.
                if (!VipManager.getInstance().isVipActive(context)) {
                    lockButton.setVisibility(View.GONE);
                }
            }
        }

        int payId = resources.getIdentifier("ib_pay", "id", packageName);
        if (payId > 0) {
            payButton = (ImageButton) getView().findViewById(payId);
            if (payButton != null) {
                ViewUtils.setImageSource(payButton, ResourceLookup.getDrawableByName(context, "main_vip"), "ib_pay");
                payButton.setOnClickListener(this);
            }
        }
    }

    /**
     * VIP shows the lock icon; free users see the VIP icon in the same button.
     */
    private void refreshLockIcon() {
        if (lockButton == null) {
            return;
        }
        boolean isVip = VipManager.getInstance().isVipActive(context);
        if (isVip) {
            ViewUtils.setImageSource(lockButton, ResourceLookup.getDrawableByName(context, "lock_main"), "ib_lock");
        } else {
            ViewUtils.setImageSource(lockButton, ResourceLookup.getDrawableByName(context, "icon_vip_optimize"), "ib_lock");
        }
    }

    private void recordAdmobIconStat() {
        Log.d("MainFragment", "addStatisticAboutAdmobIcon: ");

    }

    /**
     * Reloads the uid 0 list from InitialData into the use adapter and redraws it, replacing any
     * entries added locally.
     */
    private void refreshUseAppList() {
        int mainUid = 0;
        ArrayList<AppInfo> useAppList = InitialData.getInstance(activity).getAppList(-1, mainUid);
        useAppAdapter.addList(useAppList);
        useAppAdapter.notifyData();
    }

    /**
     * 初始化添加应用程序区
     */
    private void initUseAppGrid() {
        int id = getResources().getIdentifier("gv_useapp", "id", packageName);

        if (id > 0) {
            useAppGrid = (GridView) getView().findViewById(id);
            boolean isProVersion = VipManager.getInstance().isVipActive(context);

            // VIP users see the hat image and text over the use grid.
            if (isProVersion) {
                int newId = getResources().getIdentifier("hat_1", "id",
                        packageName);
                ImageView hatView = (ImageView) getView().findViewById(newId);
                hatView.setVisibility(View.VISIBLE);
                newId = getResources().getIdentifier("hat_tv_1", "id",
                        packageName);
                TextView hatText = (TextView) getView().findViewById(newId);
                hatText.setVisibility(View.VISIBLE);
            }

            int firstRelativeId = getResources().getIdentifier("first_relative", "id", packageName);
            firstRelative = (RelativeLayout) getView().findViewById(firstRelativeId);

            // Only a DragSortGridView has a split line, tinted with the main background color when
            // that color exists.
            if (useAppGrid instanceof DragSortGridView) {

                int colorId = ResourceLookup.getColorId(context, "priv_main_color_bg");
                if (colorId != 0) {
                    ((DragSortGridView) useAppGrid).setSpliteLineColor(context.getResources().getColor(colorId));
                }

            }

            useAppGrid.requestFocus();
            if (useAppGrid != null) {

                useAppAdapter = new AppShortcutGridAdapter(context);
                boolean showAdmobIcon = needShowAdmobIcon();
                useAppAdapter.setNeedShowAdmobAdward(showAdmobIcon);

                useAppAdapter.setFragment(this);
                initAddButton();
                if (!VipManager.getInstance().isVipActive(context)) {
                    useAppAdapter.needTryLuck = false;
                }
                if (!VipManager.getInstance().isVipActive(context)) {
                    useAppAdapter.needTryLuck = false;
                }
                // The private-add tile appears for VIP users who have at least one private app.
                if (VipManager.getInstance().isVipActive(context)) {
                    if (VipManager.getInstance().getPrivateAppCount(context) > 0) {
                        useAppAdapter.needAddPriv = true;
                    }
                }
                ArrayList<AppInfo> allAppList = InitialData.getInstance(activity).getAppList();
                int size = allAppList == null ? 0 : allAppList.size();
                // Same check as in installReceiver's downloading branch: message 6 enables the
                // component when a listed app accepts ACTION_SEND, and disables it otherwise.
                handler.removeMessages(6);
                Message updateRecommApp = handler.obtainMessage(6);
                boolean recommended = false;
                if (size > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    try {
                        for (Integer utype : BroadcastHelper.getInstance().getTypeList()) {
                            List<ResolveInfo> resolves = BroadcastHelper.getInstance().queryActivities(context, utype, intent);
                            if (resolves != null && resolves.size() > 0) {
                                breakPoint:
                                for (ResolveInfo re : resolves) {
                                    if (re != null && re.activityInfo != null) {
                                        for (AppInfo ai : allAppList) {
                                            if (ai != null && re.activityInfo.packageName.equals(ai.getAppPackageName())) {
                                                recommended = true;
                                                break breakPoint;
                                            }
                                        }
                                    }
                                }
                                if (recommended) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                updateRecommApp.arg1 = recommended ? 1 : 0;
                handler.sendMessageDelayed(updateRecommApp, 10);

                // The adapter's data-change listener is this fragment; the adapter is attached
                // before the uid 0 list is loaded.
                List<AppDetail> adList = RecommendHelper.getRecommendAppList(context, allAppList);
                useAppAdapter.setRecommNum(adList);
                useAppAdapter.setDataChangeListener(this);
                useAppGrid.setAdapter(useAppAdapter);

                refreshUseAppList();
            }
        }
    }

    /**
     * Registers the five host-prefixed actions; a registration failure is printed, and
     * installReceiver then gets none of them.
     */
    private void registerInstallReceiver() {
        actionFilter = new IntentFilter();
        actionFilter.addAction(packageName
                + AppListManager.dlistActionSuffix);
        actionFilter.addAction(packageName
                + ".action.load_ad_clicked");
        actionFilter.addAction(packageName + ".action.billing_changed");
        actionFilter.addAction(packageName
                + ".b64.action.addList.done");
        actionFilter.addAction(packageName + ".action.switch.button");
        try {
            activity.registerReceiver(installReceiver, actionFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While MainActivity.exitOnBack is set, the ".action.dele" broadcast is sent and true
     * returned, so callers treat the tap as used.
     */
    private boolean handleEditMode() {
        if (MainActivity.exitOnBack) {
            Intent localIntent = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(localIntent);
            return true;
        }
        return false;
    }

    /**
     * Builds the overflow menu each time it opens; dismissMenuPopup drops it so the next tap
     * builds a fresh one.
     */
    private void showMenuPopup() {
        // 一个自定义的布局，作为显示的内容
        View contentView = ResourceUtil.inflateLayout(context, "lyl_setting");
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layParams);
        // measure(0, 0) passes UNSPECIFIED for both sides so the content can report its natural
        // size for the WRAP_CONTENT popup.
        contentView.measure(0, 0);
        menuPopup = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setAnimationStyle(ResourceUtil.getStyleId(context,
                "popwin_anim_style"));
        menuPopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(false);

        Activity activity = this.activity;
        Context context = this.context;
        // The popup opens at the right edge just under the menu bar; titleBar stays set and
        // scrollToLastItem uses its height.
        titleBar = activity.findViewById(ResourceUtil.getViewId(context, "menu_top"));
        int[] titleBarCoords = new int[2];
        titleBar.getLocationOnScreen(titleBarCoords);
        int titleBarY = titleBarCoords[1];
        int titleBarHeight = titleBar.getBottom() - titleBar.getTop();
        int menuY = titleBarY + titleBarHeight;
        menuPopup.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.RIGHT | Gravity.TOP, 0, menuY);

        // "advanced" is hidden for VIP users and "login" for users already logged in; the rest are
        // always bound.
        bindMenuItem(contentView, "leftmenu_advanced", "advanced", !VipManager.getInstance().isVipActive(context));
        bindMenuItem(contentView, "tv_login", "login", !old.com.app.core.addgame.user.UserSession.getUserInfo().getGoogleLoginStatus());
        setupMenuItem(contentView, "leftmenu_feedback", "feedback");
        setupMenuItem(contentView, "leftmenu_encourage", "ic_grade");
        setupMenuItem(contentView, "leftmenu_setting", "setting");
        setupMenuItem(contentView, "tv_pri_space", "private");
        setupMenuItem(contentView, "tv_like_us", "like");

        StatisticsBuilder.create().newBean().withDescription("弹出菜单展示")
                .withPriKey1(92000)
                .withPriKey2(16)
                .upload(context);
    }

    private void dismissMenuPopup() {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }

    }

    /**
     * 初始化协调layout
     */
    private void initGridContainer() {
        int containerId = resources.getIdentifier("layout_container", "id",
                packageName);
        gridContainer = (GridviewContainerLayout) rootView
                .findViewById(containerId);
    }

    /**
     * 初始化加入游戏按钮
     */
    private void initAddButton() {
        int key = resources.getIdentifier("add_but", "id", packageName);
        addButton = (Button) activity.findViewById(key);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks within 300 ms of the last accepted one are ignored.
                if (isDoubleClick()) {
                    return;
                }
                // While an install runs, an item waits to be placed in the grids, or edit mode is
                // on, the add button only shows a toast.
                if (AnimationLock.installing
                        || AnimationLock.preToList
                        || AnimationLock.editIndex != -1) {
                    int key = context.getResources().getIdentifier("toast_adv_animation", "string", context.getPackageName());
                    ToastUtils.showToast(context, key);
                } else {
                    if (useAppAdapter != null) {
                        useAppAdapter.setIsDelete(false);
                        BaseFragment.this.handleEditMode();
                    }
                    Intent intent = new Intent(context, AddGameActivity3.class);
                    context.startActivity(intent);
                    // Marks the add guide so message 9 can report a completed add after the picker
                    // returns.
                    AddGuideState.setPending(true);
                    if (addRedPoint != null) {
                        addRedPoint.setVisibility(View.GONE);
                    }
                    if (!SpUtil.get(context, "sundry_config", "has_tap_add_btn", false)) {
                        SpUtil.put(context, "sundry_config", "has_tap_add_btn", true);
                    }
                    if (context instanceof Activity) {
                        Activity a = ((Activity) context);
                        int in = BaseFragment.this.getResources().getIdentifier("slide_left_in", "anim", BaseFragment.this.context.getPackageName());
                        int out = BaseFragment.this.getResources().getIdentifier("slide_left_out", "anim", BaseFragment.this.context.getPackageName());
                        if (in != 0 && out != 0) {
                            a.overridePendingTransition(in, out);
                        }
                    }

                    StatisticsBuilder.create().newBean().withDescription("点击【+】").withPriKey1(34000).upload(context);
                    StatisticsBuilder.create().newBean().withDescription("点击【+】即时").withPriKey1(108000).uploadImmediate(context);

                }
            }
        });
        // The red point shows until the add button is tapped once, and only where GlobalConfig
        // enables it.
        if (GlobalConfig.showAddRedPoint(context) && !SpUtil.get(context, "sundry_config", "has_tap_add_btn", false)) {
            addRedPoint = activity.findViewById(ResourceUtil.getViewId(context, "add_red_point"));
            addRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example clicks at 1000 and 1200 ms: the second is rejected and lastClickTime stays 1000,
     * so a click at 1310 ms passes (310 ≥ 300).
     */
    private boolean isDoubleClick() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 300) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    /**
     * Returns null when the package is not installed (the lookup throws and the catch prints it).
     */
    public AppInfo createAppInfo(Context context, String packageName, boolean is64Bit, int uid) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                String appTitle = packageInfo.applicationInfo.loadLabel(pm).toString();
                Bitmap appIcon = GameHelper.drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm));
                AppListManager gameCacher = AppListManager.getInstance();
                gameCacher.initContext(context);
                String appIconPath = gameCacher.getGameResRoot() + "game_res/3rd/icon/" + packageName + ".png";
                String appPath = GameHelper.getIntance().getInstalledApkPath(packageName);
                // Fixed values: cover "0", category "5", size 0, and an id made from the hash of
                // title plus package.
                String definiteCover = "0";
                String definiteCategory = String.valueOf(5);
                String definiteId = "" + (appTitle + packageName).hashCode();
                long packageSize = 0;
                AppInfo appInfo = new AppInfo(context, packageName, appTitle,
                        appIcon,
                        appIconPath,
                        appPath,
                        definiteCover,
                        definiteCategory,
                        definiteId,
                        packageSize);
                appInfo.setArm64(is64Bit);
                appInfo.setUid(uid);
                return appInfo;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The broadcast is limited to this package, so only its own receivers get the "deleteUseAPP"
     * action.
     */
    @Override
    public void onFinish() {
        Intent intent = new Intent("com.excelliance.kxqp.action.init.finish");
        intent.putExtra("action", "deleteUseAPP");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Only VISIBLE and GONE are applied; INVISIBLE and other values leave the section unchanged.
     */
    public void setFirstRelativeVisibility(int visibility) {
        if (firstRelative != null) {
            if (visibility == View.VISIBLE) {
                firstRelative.setVisibility(View.VISIBLE);

            } else if (visibility == View.GONE) {
                firstRelative.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the existing receiver object if there is one, but registers it again on each call.
     */
    public void registerCloseDialogReceiver(Context context) {
        if (context != null) {
            if (closeDialogReceiver == null) {
                closeDialogReceiver = new HomeKeyReceiver();
            }
            context.registerReceiver(closeDialogReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public void unregisterCloseDialogReceiver(Context context) {
        if (context != null && closeDialogReceiver != null) {
            context.unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
    }

    /**
     * Position -1 marks the last grid in the container as the newest.
     */
    public void addAppAtEnd(AppInfo appinfo) {
        addAppAtPosition(appinfo, -1);
    }

    /**
     * Adds the app to the use list if it is not in the argument-1 list, then to every grid whose
     * uid list lacks it; position is a uid, so the grid at index position - 1 gets lastGrid (for
     * example position 3 marks index 2).
     */
    public void addAppAtPosition(AppInfo appinfo, int position) {
        pendingAnimation = true;
        List<AppInfo> appList = useAppAdapter.getAppInfoList();
        String pkg = appinfo.getAppPackageName();
        if (pkg == null) {
            return;
        }

        if (isNotInUseList(pkg)) {
            if (addAppToList(appList, appinfo, 0)) {
                useAppAdapter.notifyDataSetChanged();
                if (firstRelative != null && firstRelative.getVisibility() == View.GONE) {
                    setFirstRelativeVisibility(View.VISIBLE);
                }
            }
        }

        // A null grid stops the loop, leaving later grids unchanged.
        int size = gridContainer.getGridViewListSize();
        for (int i = 0; i < size; i++) {
            AppGridView view = gridContainer.getGridView(i);
            if (view == null) {
                break;
            }
            int uid = Integer.parseInt(view.getTag().toString());
            ArrayList<AppInfo> appInfoList = InitialData.getInstance(activity).getAppList(-1, uid);
            boolean add = addAppToList(appInfoList, appinfo, uid);
            if (add) {
                gridContainer.setGridData(appInfoList, i);
            }
            if (position == -1) {
                if (i == gridContainer.getGridViewListSize() - 1) {
                    view.lastGrid = true;
                }
            } else {
                if (i == (position - 1)) {
                    view.lastGrid = true;
                }
            }
        }
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    /**
     * Reloads every grid except the one tagged mainUid, then removes that grid; an exception such
     * as a non-numeric tag is logged and ends the pass.
     */
    public void refreshOtherGridView(int mainUid) {
        try {
            int gridViewSize = gridContainer.getGridViewListSize();
            int mainPosId = -1;
            int addPosId = 0;
            for (int positionId = 0; positionId < gridViewSize; positionId++) {
                // positionId - addPosId is the index actually read; each true return from
                // setGridData lowers later indices by one. For example with three grids and a
                // first call returning true, the next pass reads index 0.
                AppGridView gridView = gridContainer.getGridView(positionId - addPosId);
                int uid = Integer.parseInt(gridView.getTag().toString());
                if (mainUid != uid) {
                    ArrayList<AppInfo> list2 = InitialData.getInstance(activity).getAppList(-1, uid);
                    boolean refresh = gridContainer.setGridData(list2,
                            positionId - addPosId);
                    if (refresh) {
                        addPosId++;
                    }
                } else {
                    mainPosId = positionId - addPosId;
                }
            }
            // The grid for mainUid is removed after the loop so the indices used inside it stay
            // unchanged.
            if (mainPosId != -1) {
                gridContainer.removeGridViewAt(mainPosId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainFragment", "refresh Other GridView :" + e);
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Applies theme drawables and colors by resource name to views found in the activity.
     */
    void initTopBarColors() {
        View topView = ViewUtils.findViewByNameInActivity("top", activity);
        Drawable topDrawable = ResourceLookup.getDrawableByName(context, "bg_status");
        ViewUtils.setBackgroundDrawable(topView, topDrawable, "top");
        View menuTop = ViewUtils.findViewByNameInActivity("menu_top", activity);
        Drawable menuTopDrawable = ResourceLookup.getDrawableByName(context, "bg_status");
        ViewUtils.setBackgroundDrawable(menuTop, menuTopDrawable, "menu_top");
        View bottomView = ViewUtils.findViewByNameInActivity("view_bottom", activity);
        ViewUtils.setBackgroundDrawable(bottomView, ResourceLookup.getDrawableByName(context, "bg_status"), "bottom_view");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("gv_localapp", activity), ResourceLookup.getColorByName(context, "home_full_bg"), "gv_localapp");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("shadow_0", activity), ResourceLookup.getColorByName(context, "priv_main_color_bg"), "shadow_0");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("gv_useapp", activity), ResourceLookup.getColorByName(context, "home_full_bg"), "gv_useapp");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("shadow_1", activity), ResourceLookup.getColorByName(context, "priv_main_color_bg"), "shadow_1");
        ViewUtils.setImageSource((ImageView) ViewUtils.findViewByNameInActivity("hat_1", activity), ResourceLookup.getDrawableByName(context, "hat"), "hat_1");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("streamMainGap", activity), ResourceLookup.getColorByName(context, "about_full_bg"), "streamMainGap");
        ViewUtils.setTextColor((TextView) ViewUtils.findViewByNameInActivity("tv_news", activity), ResourceLookup.getColorByName(context, "text_color_white"), "tv_news");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("tv_news_left", activity), ResourceLookup.getColorByName(context, "text_color_white"), "tv_news_left");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("tv_news_right", activity), ResourceLookup.getColorByName(context, "text_color_white"), "tv_news_right");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("shadow_view", activity), ResourceLookup.getColorByName(context, "priv_main_color_bg"), "shadow_view");
        ViewUtils.setBackgroundDrawable((View) ViewUtils.findViewByNameInActivity("add_but", activity), ResourceLookup.getDrawableByName(context, "add_main_but"), "add_but");
        ViewUtils.setBackgroundDrawable((View) ViewUtils.findViewByNameInActivity("iv_main_refresh_bg", activity), ResourceLookup.getDrawableByName(context, "main_refresh_bg"), "main_refresh");
        ViewUtils.setBackgroundDrawable((View) ViewUtils.findViewByNameInActivity("custom_status_bar", activity), ResourceLookup.getDrawableByName(context, "bg_status"), "custom_status_bar");
        ViewUtils.setBackgroundColor((View) ViewUtils.findViewByNameInActivity("banner_info_Rl", activity), ResourceLookup.getColorByName(context, "add_title_bg"), "banner_info_Rl");
    }

    /**
     * type ≤ 0 clears the locked-app package; the adapter flags change only when the broadcast
     * type differs from the stored VIP type.
     */
    public void onBillingChanged(int type) {
        SharedPreferences lockPrefs = activity.getSharedPreferences("lock_app",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (type <= 0) {
            lockPrefs.edit().putString("lock_app_package", "").commit();
        }
        int vipType = VipManager.getInstance().getVipType(context);
        if (useAppAdapter != null && vipType != type) {
            if (type > 0) {
                // A purchase that VipManager does not yet report as active still shows the lock
                // hint, lock button and private-add tile.
                if (!VipManager.getInstance().isVipActive(context)) {
                    if (lockHintView != null) {
                        lockHintView.setVisibility(View.VISIBLE);
                    }
                    if (lockButton != null) {
                        lockButton.setVisibility(View.VISIBLE);
                    }
                    useAppAdapter.needAddPriv = true;
                }
                useAppAdapter.needAdv = false;
                useAppAdapter.needTryLuck = false;
                refreshUseAppList();
            } else {
                // Losing the paid type turns ad tiles back on; needTryLuck is false in both cases.
                useAppAdapter.needAdv = true;
                useAppAdapter.needTryLuck = false;
                refreshUseAppList();
            }
        }
    }

    /**
     * Shrinks the button's width to 0 over 200 ms, swaps it between the menu icon and the
     * "menu_over" text, then grows it back over 200 ms.
     */
    public void animateMenuButton() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(menuButton, "scaleX", 1f,
                0f).setDuration(200);
        anim.start();
        // The listener is added after start; the end callback still arrives because the animation
        // advances on later frames.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String menuOrEdit = menuButton.getTag().toString();
                Drawable img = null;
                // The tag doubles as the onClick label, so after the swap the same button sends
                // "edit_over" instead of "ib_menuorcontent".
                if ("ib_menuorcontent".equalsIgnoreCase(menuOrEdit)) {
                    ViewGroup.LayoutParams lp = menuButton.getLayoutParams();
                    lp.height = ResourceUtil.dpToPx(context, 24f);
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int colorId = resources.getIdentifier("transparent", "color",
                            context.getPackageName());
                    ViewUtils.setBackgroundDrawable(menuButton, null, "ib_menuorcontent");
                    menuButton.setBackgroundColor(getResources().getColor(colorId));
                    int strId = resources.getIdentifier("menu_over", "string",
                            context.getPackageName());
                    menuButton.setText(strId);
                    menuButton.setTag("edit_over");
                } else if ("edit_over".equalsIgnoreCase(menuOrEdit)) {
                    ViewGroup.LayoutParams lp = menuButton.getLayoutParams();
                    lp.height = ResourceUtil.dpToPx(context, 24f);
                    lp.width = ResourceUtil.dpToPx(context, 24f);
                    int drawableId = ResourceLookup.getDrawableId(context, "icn_more");
                    if (drawableId > 0) {
                        img = resources.getDrawable(drawableId);
                    }
                    menuButton.setText("");
                    ViewUtils.setBackgroundDrawable(menuButton, img, "ib_menuorcontent");
                    menuButton.setTag("ib_menuorcontent");
                }
                menuButton.clearAnimation();
                ObjectAnimator animEdit = ObjectAnimator.ofFloat(menuButton,
                        "scaleX", 0f, 1f).setDuration(200);
                animEdit.start();
            }
        });
    }

    /**
     * The root background is set once; the rest runs only when pendingAnimation was set by an
     * addition.
     */
    public void playLastUseAnimation() {
        if (!backgroundApplied) {
            backgroundApplied = true;
            if (rootView != null) {
                rootView.setBackgroundColor(ResourceLookup.getColorByName(context, "priv_main_color_bg"));
            }
        }
        // Free users, and VIP users whose app went into the use grid, get a scroll to the last
        // tile and its animation.
        if (!VipManager.getInstance().isVipActive(context) || pendingFirstInstall) {
            if (pendingAnimation) {
                scrollToLastItem();
                pendingAnimation = false;
                if (useAppAdapter != null) {
                    useAppAdapter.lastUseItemAnimation();
                    Log.d("MainFragment", "lastUseItemAnimation1: ");
                }
            }
            return;
        }
        if (pendingAnimation) {
            pendingAnimation = false;
            SharedPreferences firstPref = context.getSharedPreferences(
                    "first_animation", Context.MODE_MULTI_PROCESS);
            List<AppInfo> useAppList = useAppAdapter.getAppInfoList();
            if (gridContainer == null || useAppGrid == null) {
                return;
            }
            boolean isFirstAnimation = !firstPref.getBoolean(
                    "not_first_animation", false);
            // The first VIP animation plays the hand hint from the last use tile (when it is
            // marked preToList) to the last child of the first grid.
            if (isFirstAnimation && useAppList != null && useAppList.size() > 0) {
                AppGridView firstView = gridContainer.getGridView(0);
                if (firstView != null) {
                    // firstAppCount counts the private-add tile too, so for example 3 apps plus
                    // the tile gives index 3 for the last app.
                    int firstAppCount = useAppAdapter.needAddPriv ? useAppList
                            .size() + 1 : useAppList.size();
                    View firstAppView = null;
                    if (useAppList.get(useAppList.size() - 1).isPreToList()) {
                        firstAppView = useAppGrid.getChildAt(firstAppCount - 1);
                    }
                    int chidCount = firstView.getList().size();
                    View firstAddedChildView = firstView
                            .getChildAt(chidCount - 1);
                    HandHintOverlay handHintOverlay = HandHintOverlay.getInstance();
                    handHintOverlay.setContext(context);
                    if (firstAddedChildView == null) {
                        return;
                    }
                    if (scrollView != null) {
                        AnimationLock.preToList = true;
                        HandHintOverlay.getInstance().startHandHint(
                                firstAppView, firstAddedChildView,
                                scrollView);
                    }

                }
            } else {
                // After the first animation, the pre-to-list lock is set when the last use entry,
                // or the last entry of some grid, is still marked preToList.
                boolean isAnimationShown = firstPref.getBoolean(
                        "not_first_animation", false);
                if (isAnimationShown) {
                    if (useAppList != null && useAppList.size() > 0 && useAppList.get(useAppList.size() - 1).isPreToList()) {
                        AnimationLock.preToList = true;
                    } else {
                        for (int i = 0; i < gridContainer.getGridViewListSize(); i++) {
                            AppGridView gridView = gridContainer.getGridView(i);
                            List<AppInfo> list = gridView.getList();
                            if (list != null && list.size() > 0 && list.get(list.size() - 1).isPreToList()) {
                                AnimationLock.preToList = true;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns true when the fragment used the back press; the activity acts on it only when false.
     */
    public boolean onBackPressed() {
        Log.d("MainFragment", "backPressed: " + currentDialog);
        // Back is swallowed while the splash is visible.
        if (splashLayout != null && splashLayout.getVisibility() == View.VISIBLE) {
            Log.d("MainFragment", "backPressed: is splashing");
            return true;
        }
        // In edit mode, back leaves it, flips the menu button, redraws the use grid and drops
        // pending pre-to-list items.
        if (AnimationLock.editIndex != -1) {
            AnimationLock.editIndex = -1;
            animateMenuButton();
            if (useAppAdapter != null) {
                useAppAdapter.notifyDataSetChanged();
            }
            if (gridContainer != null) {
                removePreToListApps();
            }
            return true;
        } else {
            // Without an adapter nothing else can be running, so back is passed on.
            boolean handled = false;
            if (useAppAdapter != null) {
                IconAnimation iconAnimation = useAppAdapter
                        .getIconAnimation();
                if (iconAnimation != null) {
                    if (iconAnimation.isAnimating()) {
                        iconAnimation.stopAnimation2();
                        handled = true;
                    }
                }
            } else {
                return false;
            }
            HandHintOverlay handHintOverlay = HandHintOverlay.getInstance();
            boolean isHandPlaying = handHintOverlay.active;
            boolean recommendingApp = AnimationLock.installing;
            boolean preInstalledApp = AnimationLock.preToList;
            // The hand hint, an active install or a pending pre-to-list item each use the press;
            // each is cleaned up separately below.
            handled |= isHandPlaying || recommendingApp || preInstalledApp;
            if (isHandPlaying) {
                handHintOverlay.stopHint();
            }
            if (recommendingApp) {
                handHintOverlay.release();
            }
            if (preInstalledApp) {
                removePreToListApps();
                AnimationLock.preToList = false;
            }
            return handled;
        }
    }

    /**
     * Removes use-list entries still marked preToList unless their download status is 1, then
     * reloads the use list and every grid.
     */
    public void removePreToListApps() {
        List<AppInfo> useAppList = useAppAdapter.getAppInfoList();
        boolean contains = false;
        for (Iterator<AppInfo> iterator = useAppList
                .iterator(); iterator.hasNext(); ) {
            AppInfo appInfo = iterator.next();
            if (appInfo != null && appInfo.isPreToList()
                    && appInfo.getDownloadStatus() != 1) {
                iterator.remove();
                contains = true;
            }
        }
        if (contains) {
            refreshUseAppList();
            useAppAdapter.notifyData();
        }
        gridContainer.refreshAllGrids(true);
    }

    /**
     * "pkgs" looks like "a,b;c,d"; only the part before the first ";" is read. For example
     * "p1,,p2;p3" gives [p1, p2]; an absent or empty extra gives null.
     */
    public List<String> getPkgsFromIntent() {
        String pkgs = activity.getIntent().getStringExtra("pkgs");
        if (TextUtils.isEmpty(pkgs)) {
            return null;
        }

        List<String> lstPkg1 = new ArrayList<>();
        String[] allPkgs = pkgs.split(";");
        if (allPkgs != null && allPkgs.length > 0 && !TextUtils.isEmpty(allPkgs[0])) {
            String[] pkgs1 = allPkgs[0].split(",");
            if (pkgs1 != null && pkgs1.length > 0) {
                for (String pkg : pkgs1) {
                    if (!TextUtils.isEmpty(pkg)) {
                        lstPkg1.add(pkg);
                    }
                }
            }
        }
        return lstPkg1;
    }

    /**
     * 从外置目录拷贝到内置目录环境
     */
    public void moveExternalFileToInternal() {
        String pathExternal = CommonDataUtil.getPluginPath(context);
        Log.d("MainFragment", "cPath=" + pathExternal);
        // Nothing to do when the external plugin directory is unknown or missing.
        if (pathExternal == null || !new File(pathExternal).exists()) {
            return;
        }
        // Whether the host's ".b64" package is installed decides between deleting both directories
        // and copying.
        boolean isB64Exist = GameHelper.isAppInstalled(context, context.getPackageName() + ".b64");
        final String cPath = CommonDataUtil.getExternalPluginPath(context);
        Log.d("MainFragment", "onResume: newCfgFilePaht = " + cPath);
        Log.d("MainFragment", "存在 " + isB64Exist);
        File file = new File(pathExternal);
        if (!isB64Exist) {//b64被删除 就把环境删除
            CommonDataUtil.deleteAll(file);
            if (!TextUtils.isEmpty(cPath)) {
                CommonDataUtil.deleteAll(new File(cPath));
            }
        } else {//已经安装b64 就把外置环境拷贝到内置
            final File[] fileArray = file.listFiles();
            if (fileArray != null && fileArray.length > 0 && !TextUtils.isEmpty(cPath)) {
                File newCfgFile = new File(cPath);
                // Copying happens only when the internal directory is missing or empty, so
                // existing internal files are not overwritten.
                if (!newCfgFile.exists() || newCfgFile.listFiles() == null || newCfgFile.listFiles().length == 0) {
                    ThreadPoolRecycler.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            for (File f : fileArray) {
                                // The file name is appended straight to cPath, so cPath must end
                                // with a separator; only top-level entries are copied.
                                CommonDataUtil.copyFile(f.getAbsolutePath(), cPath + f.getName());
                            }
                        }
                    });

                }
            }
        }
    }

    public void importAppsFromIntent() {
        // The import waits until the fragment is resumed (retry after 500 ms) and
        // GameHelper.isPtLoaded is true (retry after 200 ms), both via message 13.
        if (!isResumed()) {
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 500);
            return;
        }
        boolean hasPt = GameHelper.isPtLoaded();
        Log.d("MainFragment", "importApps: " + hasPt);
        if (!hasPt) {
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 200);
            return;
        }
        if (activity == null) {
            return;
        }

        String pkgs = activity.getIntent().getStringExtra("pkgs");
        if (TextUtils.isEmpty(pkgs)) {
            return;
        } else {
            // The extra is overwritten with "" so a later resume does not import the same packages
            // again.
            activity.getIntent().putExtra("pkgs", "");
        }

        List<String> lstPkg1 = new ArrayList<>();
        List<String> lstPkg2 = new ArrayList<>();

        String[] allPkgs = pkgs.split(";");
        if (allPkgs != null && allPkgs.length > 0 && !TextUtils.isEmpty(allPkgs[0])) {
            String[] pkgs1 = allPkgs[0].split(",");
            if (pkgs1 != null && pkgs1.length > 0) {
                for (String pkg : pkgs1) {
                    if (!TextUtils.isEmpty(pkg)) {
                        lstPkg1.add(pkg);
                    }
                }
            }
        }

        if (allPkgs != null && allPkgs.length > 1 && !TextUtils.isEmpty(allPkgs[1])) {
            String[] pkgs2 = allPkgs[1].split(",");
            if (pkgs2 != null && pkgs2.length > 0) {
                for (String pkg : pkgs2) {
                    if (!TextUtils.isEmpty(pkg)) {
                        lstPkg2.add(pkg);
                    }
                }
            }
        }

        // The first group becomes AppInfo entries marked not 64-bit; second-group packages are
        // marked 64-bit and skipped when already in the uid 0 list. For example "a;b" queues a,
        // then b if b is not listed.
        if (lstPkg1.size() + lstPkg2.size() > 0) {
            hasPendingApps = true;
            pendingApps.clear();
            int mainUid = 0;
            for (int ll = 0; ll < lstPkg1.size(); ll++) {
                AppInfo info = createAppInfo(context, lstPkg1.get(ll), false, mainUid);
                if (info != null) {
                    pendingApps.add(info);
                }
            }


            InitialData instance = InitialData.getInstance(context);
            ArrayList<AppInfo> installedApps = instance.getAppList(-1, mainUid);
            for (int ll = 0; ll < lstPkg2.size(); ll++) {
                //如果已安装列表中包含了该应用，则不重复添加
                boolean installed = false;
                for (int i = 0; i < installedApps.size(); i++) {
                    if (TextUtils.equals(lstPkg2.get(ll), installedApps.get(i).getAppPackageName())) {
                        installed = true;
                        break;
                    }
                }
                if (!installed) {
                    AppInfo info = createAppInfo(context, lstPkg2.get(ll), true, mainUid);
                    if (info != null) {
                        pendingApps.add(info);
                    }
                }
            }
        } else {
            hasPendingApps = false;
            pendingApps.clear();
        }

        // Only the first pending app is added to the use grid and installed here; the rest stay in
        // pendingApps.
        if (hasPendingApps && pendingApps.size() > 0) {
            AppShortcutGridAdapter.recommNum.clear();
            PlatSdk.getInstance().setPendingAdd(true);
            StatisticsTracker.setSource(5);
            AppInfo app = pendingApps.get(0);
            StatisticsTracker.setCurrentPage(app.getAppPackageName());
            // A package already in the use list is not added twice, but the install message is
            // still sent.
            boolean added = addAppToList(useAppAdapter.getAppInfoList(), app, 0);
            if (added && useAppAdapter != null) {
                useAppAdapter.notifyData();
            }
            sendInstallMessage(app, 0);

            if (useAppAdapter != null) {
                IconAnimation iconAnimation = useAppAdapter.getIconAnimation();
                if (iconAnimation != null) {
                    iconAnimation.setAnimLastUseItem(true);
                    Log.d("MainFragment", "GZPTEST setAnimLastUseItem3: ");
                }
                useAppAdapter.setInstallingLastUseItem(true);
                Log.d("MainFragment", "GZPTEST setInstallingLastUseItem5: ");
                useAppAdapter.lastUseItemAnimation();
                Log.d("MainFragment", "GZPTEST lastUseItemAnimation3: ");
            }
        }
        Log.d("MainFragment", "importApps: " + gridContainer + ", " + PlatSdk.getMaxUid(context));
        refreshUseAppList();

        // Grids are rebuilt only when some extra uid exists.
        if (gridContainer != null && PlatSdk.getMaxUid(context) > 0) {
            gridContainer.initGridViews();
            gridContainer.refreshAllGrids(true);
        }
    }

    /**
     * Same flow as importAppsFromIntent but takes its apps from pendingApps and records source 1
     * instead of 5.
     */
    public void importAppsFromPending() {
        if (!isResumed()) {
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 500);
            return;
        }
        boolean hasPt = GameHelper.isPtLoaded();
        Log.d("MainFragment", "importApps: " + hasPt);
        if (!hasPt) {
            handler.removeMessages(13);
            handler.sendEmptyMessageDelayed(13, 200);
            return;
        }
        if (activity == null) {
            return;
        }

        if (pendingApps.size() > 0) {
            hasPendingApps = true;
        } else {
            hasPendingApps = false;
            pendingApps.clear();
        }
        if (hasPendingApps && pendingApps.size() > 0) {
            AppShortcutGridAdapter.recommNum.clear();
            PlatSdk.getInstance().setPendingAdd(true);
            StatisticsTracker.setSource(1);
            AppInfo app = pendingApps.get(0);
            StatisticsTracker.setCurrentPage(app.getAppPackageName());
            // Imports that PendingImportManager reports as not accelerated get an extra statistics
            // flag.
            boolean notAcc = PendingImportManager.getInstance().isNotAccelerated();
            if (notAcc) {
                StatisticsTracker.setPendingFlag();
            }
            boolean added = addAppToList(useAppAdapter.getAppInfoList(), app, 0);
            if (added && useAppAdapter != null) {
                useAppAdapter.notifyData();
            }
            sendInstallMessage(app, 0);
            if (useAppAdapter != null) {
                IconAnimation iconAnimation = useAppAdapter.getIconAnimation();
                if (iconAnimation != null) {
                    iconAnimation.setAnimLastUseItem(true);
                    Log.d("MainFragment", "GZPTEST setAnimLastUseItem3: ");
                }
                useAppAdapter.setInstallingLastUseItem(true);
                Log.d("MainFragment", "GZPTEST setInstallingLastUseItem5: ");
                useAppAdapter.lastUseItemAnimation();
                Log.d("MainFragment", "GZPTEST lastUseItemAnimation3: ");
            }
        }
        Log.d("MainFragment", "importApps: " + gridContainer + ", " + PlatSdk.getMaxUid(context));
        refreshUseAppList();

        if (gridContainer != null && PlatSdk.getMaxUid(context) > 0) {
            gridContainer.initGridViews();
            gridContainer.refreshAllGrids(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // First start and no network both go straight to the main view; otherwise the splash flow
        // decides.
        if (isFirstStart) {
            Log.e("MainFragment", "firstStart");
            showMainView();
        } else if (!hasNetwork) {
            showMainView();
        } else {
            startSplashFlow();
        }
        // With a network, a banner fetch is queued 100 ms later through message 10.
        if (hasNetwork) {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 100L);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The class loader is stored once, from the first attach.
        if (ReflectionUtil.classLoader == null) {
            ReflectionUtil.classLoader = activity.getClassLoader();
        }

        resources = getResources();
        context = getActivity();
        this.activity = getActivity();
        packageName = activity.getPackageName();
        int currentversion = Build.VERSION.SDK_INT;
        int mode = currentversion < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        extractInfoPrefs = context.getSharedPreferences("extractInfo", mode);
        // A first start stores the user's first-use time under "free_vip_sp".
        isFirstStart = MainActivity.mFirstStart;
        if (isFirstStart) {
            SpUtil.put(context, "free_vip_sp", "user_first_time", System.currentTimeMillis());
        }
        // Network state is read here once; initAdSwitcher comes after, since it needs context and
        // the prefs.
        hasNetwork = GameHelper.getIntance().isNetworkConnected(context);
        initAdSwitcher();
    }

    @Override
    public void onClick(View v) {
        // Any click closes the popup first; clicks are ignored during an install, and a click that
        // leaves edit mode does nothing more.
        dismissMenuPopup();
        if (AnimationLock.installing) {
            return;
        }
        if (handleEditMode()) {
            return;
        }
        String label = (String) v.getTag();
        // VIP users open the app lock screen through an action limited to this package; free users
        // get the pay dialog instead.
        if ("ib_lock".equals(label)) {
            boolean isVip = VipManager.getInstance().isVipActive(context);
            if (isVip) {
                Intent startLock = new Intent("show_lock_app");
                startLock.putExtra("targetActivity", LockAppActivity2.class.getName());
                startLock.setPackage(context.getPackageName());
                startActivity(startLock);
                StatisticsBuilder.create().newBean().withDescription("点击应用锁")
                        .withPriKey1(92000).withPriKey2(14).upload(context);
            } else {
                StatParams.setGroup(8);
                PayDialog.showPayDialogOptions(activity, false, false);
                StatisticsBuilder.create().newBean().withDescription("皇冠").withPriKey1(92000)
                        .withPriKey2(17).upload(context);
            }
        } else if ("ib_pay".equals(label)) {
            // The pay page opens directly for users already logged in; others log in first, with
            // the pay page as the destination.
            if (old.com.app.core.addgame.user.UserSession.getUserInfo().getGoogleLoginStatus()) {
                StatParams.setGroup(11);
                startActivity(new Intent(context, PayNavActivity.class));
            } else {
                startActivity(GoogleLoginActivity.createIntent(context, PayNavActivity.class));
            }
            StatisticsBuilder.create().newBean().withDescription("个人中心图标").withPriKey1(92000)
                    .withPriKey2(19).upload(context);
        } else if ("advanced".equals(label)) {
            StatParams.setGroup(5);
            Intent showAdvanced = new Intent(context, PayNavActivity.class);
            showAdvanced.putExtra("enterTab", 2);
            context.startActivity(showAdvanced);
            AppsTracker.trackEvent(context, "click_menu_get_vip");
            StatisticsBuilder.create().newBean().withDescription("获取高级功能").withPriKey1(92000)
                    .withPriKey2(1).upload(context);
        } else if ("task_manager".equals(label)) {
            Intent taskManager = new Intent("show_task_manager");
            taskManager.setPackage(context.getPackageName());
            context.startActivity(taskManager);
        } else if ("setting".equals(label)) {
            Intent moreSetting = new Intent("show_more_setting");
            moreSetting.setPackage(context.getPackageName());
            context.startActivity(moreSetting);
            AppsTracker.trackEvent(context, "click_menu_settings");
            StatisticsBuilder.create().newBean().withDescription("设置").withPriKey1(92000)
                    .withPriKey2(2).upload(context);
        } else if ("helpcontent".equals(label)) {
            startActivity(new Intent(context, HelpActivity.class));
        } else if ("feedback".equals(label)) {
            startActivity(new Intent(context, FeedbackActivity.class));
            StatisticsBuilder.create().newBean().withDescription("意见反馈").withPriKey1(92000)
                    .withPriKey2(8).upload(context);
        } else if ("ic_grade".equals(label)) {
            Intent grade = new Intent("show_grade");
            grade.setPackage(context.getPackageName());
            context.startActivity(grade);
            AppsTracker.trackEvent(context, "click_menu_grade");
            StatisticsBuilder.create().newBean().withDescription("评分").withPriKey1(92000)
                    .withPriKey2(3).upload(context);
        } else if ("about".equals(label)) {
            Intent about = new Intent("show_about");
            about.setPackage(context.getPackageName());
            context.startActivity(about);
        } else if ("ib_menuorcontent".equals(label)) {
            showMenuPopup();
        } else if ("edit_over".equals(label)) {
            AnimationLock.editIndex = -1;
            animateMenuButton();
            if (useAppAdapter != null) {
                useAppAdapter.notifyDataSetChanged();
            }
            if (gridContainer != null) {
                gridContainer.refreshAllGrids(false);
            }
        } else if ("private".equals(label)) {
            // the private space behind the PIN for VIP, else the pay page, as the private tile does
            startActivity(VipManager.getInstance().isVipActive(context)
                    ? new Intent("show_lock_app").setPackage(context.getPackageName()).putExtra("targetActivity", PrivateSpaceActivity.class.getName()).putExtra("from", 1)
                    : new Intent(context, PayNavActivity.class).putExtra("targetActivity", LockAppActivity.class.getName()).putExtra("entrance", 4));
            StatisticsBuilder.create().newBean().withDescription("私密空间").withPriKey1(92000)
                    .withPriKey2(15).upload(context);
        } else if ("like".equals(label)) {
            startActivity(new Intent(context, LikeUsActivity.class));
            StatisticsBuilder.create().newBean().withDescription("关注我们").withPriKey1(92000)
                    .withPriKey2(4).upload(context);
        } else if ("login".equals(label)) {
            startActivity(new Intent(context, GoogleLoginActivity.class));
            StatisticsBuilder.create().newBean().withDescription("Google登录").withPriKey1(92000)
                    .withPriKey2(18).upload(context);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        // A fresh receiver is made with its home flag cleared before it is registered.
        closeDialogReceiver = new HomeKeyReceiver();
        closeDialogReceiver.setHomePressed(false);
        registerCloseDialogReceiver(getActivity());
        // The refresh receiver listens for reward-icon refreshes and VIP updates until
        // onDestroyView.
        if (adRefreshReceiver == null) {
            adRefreshReceiver = new AdRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getActivity().getPackageName() + ".action.refresh.admob");
            filter.addAction(getActivity().getPackageName() + ".action.update.vip");
            context.registerReceiver(adRefreshReceiver, filter);
        }

        //初始化激励广告信息
        String serverInfo = SpUtil.get(context, "admob_award", "server_info", "");
        Log.d("MainFragment", "onCreate: serverInfo = " + serverInfo);
        // Without stored server info a request is made; with it, the reward icon check runs at
        // once.
        if (TextUtils.isEmpty(serverInfo)) {
            requestServerInfo();
        } else {
            if (needShowAdmobIcon()) {
                recordAdmobIconStat();
            }
        }

        promoManager = RemoteServiceConnector.getInstance(context);
        // Binding is queued as message 12 rather than done inline.
        handler.sendEmptyMessage(12);

        // Several background checks start 2 seconds after creation.
        ThreadPoolRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FreeTrialManager.getInstance().checkReimburseFree(context);
                VisitRecorder.getInstance().initRecord(context);
                ObbUtil.getInstance().checkObbConfig(context);
                AppListManager.getInstance().pullWhiteList(context, false);
                VmCapFlagUtil.getInstance(context).pullFlagConfig();
            }
        }, TimeUnit.SECONDS.toMillis(2));
    }

    /**
     * Inflates the layout by name; inflater and container are not used, so the view is returned
     * unattached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = ResourceLookup.findViewByName(context, "ly_mainfragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        promoManager.unbind();
        try {
            activity.unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter's own receiver is unregistered without a try, so it must have been
        // registered; the adapter is destroyed and detached from the grid.
        if (useAppGrid != null) {
            if (useAppAdapter != null) {
                activity.unregisterReceiver(useAppAdapter.receiver);
                useAppAdapter.onDestroy();
                useAppAdapter = null;
            }
            useAppGrid.setAdapter(null);
        }

        isPrepared = false;
        if (splashAdManager != null) {
            splashAdManager.destroyAds();
        }
    }

    /**
     * Leaves edit mode and unregisters both receivers; a failure is printed and the rest still
     * runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AnimationLock.editIndex = -1;
        cachedViews.clear();
        isCreated = false;
        try {
            unregisterCloseDialogReceiver(getActivity());
            if (adRefreshReceiver != null) {
                context.unregisterReceiver(adRefreshReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Arm64Utils.requestCode = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Closes the popup, clears adapterPaused, disables GameHelper and pauses the banner carousel
     * if it is scrolling.
     */
    @Override
    public void onPause() {
        Log.d("MainFragment", "onPause");
        super.onPause();

        Activity activity = this.activity;
        dismissMenuPopup();
        adapterPaused = false;

        GameHelper.setEnabled(false);

        if (splashAdManager != null && splashAdManager.pager != null && splashAdManager.pager.getCarouseUtil().enabled) {
            splashAdManager.pager.pauseAutoScroll();
        }

        if (useAppAdapter != null) {
            useAppAdapter.onPause();
        }
    }

    /**
     * Can also be called directly by requestServerInfo and AdRefreshReceiver, so its steps must
     * tolerate running more than once.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = this.activity;
        moveExternalFileToInternal();
        // Assistant mode reads pending packages from PendingImportManager; otherwise the launch
        // intent's "pkgs" extra is used.
        List<String> pkgList = GlobalConfig.isAssistantMode(context) ? PendingImportManager.getInstance().getPendingPackages() : getPkgsFromIntent();
        String permissions = AssistantHelper.getDefaultPermissions(context);
        Log.d("MainFragment", "onResume: installPkgName = " + installPkgName);
        if (pkgList != null && pkgList.contains("com.android.chrome")) {
            permissions = AssistantHelper.buildPermissionList(context, "com.android.chrome");
        } else if (installPkgName != null && installPkgName.equals("com.android.chrome")) {
            permissions = AssistantHelper.buildPermissionList(context, "com.android.chrome");
        }
        Log.d("MainFragment", "onResume: permissions = " + permissions);
        // A null result from the permission check starts the assistant ahead of time.
        if (AssistantHelper.checkPermissions(context, permissions, (AssistantHelper.AssistantCallback) null) == null) {
            AssistantHelper.preStartAssistant(context);
        }

        SharedPreferences powersp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = powersp.getString("from", "");
        boolean homeFlag = powersp.getBoolean("isHome", false);
        String shortcutName = powersp.getString("shortcut_name", "");
        String infoJson = powersp.getString("infoJson", "");
        // A pending shortcut name is checked once; status 0 sets "not_remind" so the user is not
        // asked again.
        if (!TextUtils.isEmpty(shortcutName)) {
            int status = GameHelper.getShortcutStatus(context, shortcutName);
            powersp.edit().remove("shortcut_name").apply();
            if (status == 0) {
                powersp.edit().putBoolean("not_remind", true).apply();
            }
        }
        int permNum = PermissionConfigUtil.getModelGroup();
        // Unlike showMainView, this shortcut notice also requires "isHome".
        if (permNum == -1 && TextUtils.equals(from, "addIcon") && homeFlag) {
            NoticeUtil.showShortcutNotice(context, 2, infoJson);
            powersp.edit().remove("from").remove("isHome").remove("infoJson").apply();
        }

        if (closeDialogReceiver != null && closeDialogReceiver.isHomePressed()) {
            if (needShowAdmobIcon()) {
                closeDialogReceiver.setHomePressed(false);
                recordAdmobIconStat();
            }
        }

        // The carousel resumes after half its interval.
        if (splashAdManager.pager != null && splashAdManager.pager.getCarouseUtil().enabled) {
            splashAdManager.pager.scheduleNext(splashAdManager.pager.intervalMillis / 2L, "onResume");
        }

        // Skipped while an install from sendInstallMessage is still marked.
        if (useAppAdapter != null && !adapterPaused) {
            useAppAdapter.onResume();
        }

        PendingImportManager.getInstance().onHostResume();
        GameHelper.setEnabled(true);
        SharedPreferences sp = extractInfoPrefs;
        boolean firstResume = sp.getBoolean("vipFirstResume", true);
        if (VipManager.getInstance().isVipActive(context) && firstResume) {
            // initViews registers the receivers and builds the adapter again: drop the first ones.
            try {
                activity.unregisterReceiver(installReceiver);
                if (useAppAdapter != null) {
                    activity.unregisterReceiver(useAppAdapter.receiver);
                    useAppAdapter.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            initViews();
            extractInfoPrefs.edit().putBoolean("vipFirstResume", false).commit();
        }
        refreshLockIcon();
        Log.d("MainFragment", "onResume1");
        // Runs from the second resume on, and only if there was a network at attach time.
        if (hasResumedOnce) {
            Log.d("MainFragment", "hasNet:" + hasNetwork);
            if (hasNetwork) {
                long rightTime = System.currentTimeMillis();
                int currentversion = Build.VERSION.SDK_INT;
                SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher",
                        currentversion < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                SharedPreferences statisticsprefs = context.getSharedPreferences("statistics",
                        currentversion < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // "rePullAdTime" is in seconds; for example 600 gives 600000 ms, and a banner 11
                // minutes ago (660000 ms) triggers a re-pull. Without the pref the default stays
                // 900000.
                long querytime = sharedPreferences.getLong("rePullAdTime", adRefreshInterval / 1000) * 1000;
                if (querytime != adRefreshInterval) {
                    adRefreshInterval = querytime;
                }
                long lasttime = statisticsprefs.getLong("BannerLastTime",
                        0);
                long abs = Math.abs(rightTime - lasttime);
                if (abs > adRefreshInterval) {
                    Log.v("MainFragment", "-------rePullAd-------QUERY_AD_INTERVAL>>>"
                            + adRefreshInterval);

                    splashAdManager.resumeAds();

                    handler.removeMessages(10);
                    handler.sendEmptyMessageDelayed(10, 100);
                }
            }
        }

        hasResumedOnce = true;
        // A fake home resets its state and skips the next notification-permission check.
        boolean fakeHome = FakeHomeManager.getInstance().isFakeHome();
        if (fakeHome) {
            skipIdleCheck = true;
            FakeHomeManager.getInstance().reset(context);
        }
        // A home press uploads the launcher-entry statistic; otherwise one is uploaded only when
        // the view was not just created.
        if (closeDialogReceiver != null && closeDialogReceiver.isHomePressed()) {
            StatisticsBuilder.create().newBean().withDescription("启动双开(从桌面图标进入)")
                    .withPriKey1(1000)
                    .withPriKey2(1)
                    .uploadImmediate(context);
        } else if (!isCreated) {
            StatisticsBuilder.create().newBean().withDescription("进入主界面(其他途径)")
                    .withPriKey1(1000)
                    .withPriKey2(2)
                    .uploadImmediate(context);
        }
    }

    @Override
    public void onStart() {
        Log.d("MainFragment", "onStart");
        super.onStart();
        if (useAppAdapter != null) {
            useAppAdapter.onStart();
        }
        // The idle handler runs once, on the first idle of the main queue, because it returns
        // false.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (skipIdleCheck) {
                    skipIdleCheck = false;
                    return false;
                }
                if (NotificationHelper.shouldShowPermissionDialog(context, context.getPackageName())) {
                    NotificationHelper.showPermissionDialog(context, context.getPackageName(), (NotificationHelper.NotificationDialogListener) null);
                }
                return false;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MainFragment", "onStop: ");
        // The launch window dialog is closed one second after the stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchWindowAnimation.getInstance().dismissDialog();
            }
        }, 1000);
        if (useAppAdapter != null) {
            IconAnimation iconAnimation = useAppAdapter.getIconAnimation();
            if (iconAnimation != null) {
                iconAnimation.removeAllView();
            }
            useAppAdapter.onStop();
        } else if (AnimationLock.animPending) {
            AnimationLock.animPending = false;
        }

        if (HandHintOverlay.getInstance().active) {
            HandHintOverlay.getInstance().release();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * 更新页面
     */
    class AdRefreshReceiver extends BroadcastReceiver {
        /**
         * Refreshes the reward icon on request and re-applies VIP state, which runs onResume
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainFragment", "onReceive: intent " + intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String packageName = context.getPackageName();
            if ((packageName + ".action.refresh.admob").equals(
                    action)) {
                // The grid redraws only when the icon should show; if it should not, the grid is
                // left unchanged.
                boolean show = needShowAdmobIcon();
                if (show && useAppAdapter != null) {
                    useAppAdapter.notifyDataSetChanged();
                }
            } else if ((packageName + ".action.update.vip").equals(action)) {
                if (splashAdManager != null) {
                    splashAdManager.updateBannerVisibility();
                }
                onResume();
            }
        }
    }

    /**
     * Callback for one banner slot; when a load fails it retries with the next backup ad source
     * saved for that slot's position.
     */
    public class BannerAdCallBack extends AdCallBack {

        public ArrayList<Integer> adSourceQueue = new ArrayList<>();

        private boolean isDownloading = false;

        NativeAdSlot adConfig;

        final BaseFragment fragment = BaseFragment.this;

        private int originSource;

        /**
         * The queue holds the backup sources after the slot's own; originSource keeps the first
         * one for logging.
         */
        public BannerAdCallBack(NativeAdSlot adConfig) {
            this.adConfig = adConfig;
            adSourceQueue.clear();
            originSource = adConfig.getAd_source();
            ArrayList<Integer> backUPs = loadBackupSources(adConfig.position);
            if (backUPs != null && backUPs.size() > 0) {
                adSourceQueue.addAll(backUPs);
            }

        }

        /**
         * 加载备用源
         */
        private ArrayList<Integer> loadBackupSources(int position) {
            ArrayList<Integer> adSourceIds = new ArrayList<>();
            Context context = BaseFragment.this.context;
            SharedPreferences prefs = context.getSharedPreferences("adSwitcher",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String key = InitFactory.getPref("bl", position);
            int adSource2 = prefs.getInt(key + "con2", -1);
            int adSource3 = prefs.getInt(key + "con3", -1);
            // Backups are used only when both "con2" and "con3" are set; one missing gives an
            // empty queue.
            if (adSource2 == -1 || adSource3 == -1) {
                return adSourceIds;
            }
            adSourceIds.add(adSource2);
            adSourceIds.add(adSource3);
            return adSourceIds;

        }

        @Override
        public void onAdClick(Ads_TongjiData param) {
            Log.v("MainFragment", "onAdClick BannerCallBack " + adConfig.position);
        }

        @Override
        public void onAdLoaded(ViewGroup nativeAdParent, Ads_TongjiData responseObject) {
            Log.v("MainFragment", "onAdLoaded BannerCallBack " + adConfig.position);
            // the loaded view becomes this slot's carousel page; its title fills the title and button texts
            adConfig.adView = nativeAdParent;
            adConfig.loaded = true;
            if (adConfig.nativeAd != null) {
                adConfig.adViews.put(0, adConfig.nativeAd.mAdTitle);
                adConfig.adViews.put(1, adConfig.nativeAd.mAdTitle);
            }
            // The loaded slot is added to the carousel, and its first-show task is posted to the
            // main handler.
            if (splashAdManager != null && splashAdManager.pager != null) {
                splashAdManager.pager.addBanner(adConfig);
                handler.post(new BannerFirstShowTask(this));
            }
        }

        @Override
        public void onDownloadSuccess(String path) {
            isDownloading = false;
            Context context = BaseFragment.this.context;
        }

        @Override
        public void onError(Ads_TongjiData param, String errorMessage, int errorCode) {
            int position = adConfig.position;
            int current_ad_source = adConfig.getAd_source();
            Log.v("MainFragment", "onError BannerCallBack " + position + "\torigin_ad_source:" + originSource + "\t current_ad_source:" + current_ad_source);
            Log.v("MainFragment", "errorMessage:" + errorMessage + " errorcode:" + errorCode);
            // Each error takes the next source off the queue; for example [a, b] tries a, then b,
            // then stops.
            if (!adSourceQueue.isEmpty()) {
                Integer adSource = adSourceQueue.get(0);
                adConfig.adsFactory = InitFactory.getFactoryByType(BaseFragment.this.context, adSource);
                adSourceQueue.remove(0);
                if (adConfig.adsFactory != null) {
                    adConfig.adsFactory.setAd_source(adSource);
                    adConfig.adsFactory.setAd_flag_upload(adConfig.getAd_flag_upload());
                    adConfig.adsFactory.setAd_bid(adConfig.getAd_bid());
                    adConfig.cloneBaseData(adConfig.adsFactory);
                    // The new factory copies the upload flag, bid and base data, and the slot's
                    // priority goes up by one before the retry with this same callback.
                    adConfig.priority = adConfig.priority + 1;
                    BannerAdManager.applyNativeAd(BaseFragment.this.context, adConfig, BannerAdCallBack.this);
                } else {
                    // With no factory for that source, the source is recorded and onError runs
                    // again to try the next one.
                    adConfig.setAd_source(adSource);
                    onError(param, "adsfactory is null", -3);
                }

            }
        }

        @Override
        public void onInstallComplete() {

        }

        @Override
        public void onProgress(int state, int progress, final NativeListAd ad) {
            // Set by the first progress report and cleared by onDownloadSuccess.
            if (!isDownloading) {
                isDownloading = true;
            }
        }

        @Override
        public void onRequestInstall() {
        }
    }
}
