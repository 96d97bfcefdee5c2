/*
 * Backs a grid of square app cells. The cells run in this order: an optional private-space cell at
 * position 0, the apps already added, the recommended apps, then optional cells for a lucky draw,
 * for adding apps and for a reward-video entry. getCount, getItemViewType and getItem share one
 * position layout, which depends on the need* flags and the static recommNum list; getView binds
 * each cell through a holder kept in the view's tag. Tapping an added app goes through
 * nextStartApp and a confirm callback to startApp, which picks a launch path by game type, may
 * first show a splash ad through SplashCallback, and ends in startGame, startGame64 or a lock
 * screen. Tapping a recommended app runs addApp, which installs on a worker thread and posts
 * ANIM_CALLBACK back to mHandler. mHandler is where delayed retries and animation stops land, and
 * isDeleState is shared by all cells.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sgame.android.HookedClickListenerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import old.com.excelliance.kxqp.ShortCutActivity;
import old.com.excelliance.kxqp.Versioning;
import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import old.com.addgame.anim.util.ViewUtils;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.addgame.anim.util.AppUninstaller;
import old.com.addgame.anim.util.CustomPopupWindow;
import old.com.addgame.anim.util.HandHintOverlay;
import old.com.addgame.anim.util.IconAnimation;
import old.com.addgame.anim.util.LaunchWindowAnimation;
import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.addgame.anim.util.SplashAdManager;
import old.com.app.core.addgame.vip.VipManager;
import old.com.crashlog.AnimationLock;
import old.com.crashlog.AppDetail;
import old.com.crashlog.PlatSdk;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;
import old.com.app.image.BackgroundImageViewAware;

/**
 * Grid adapter on top of AppListAdapter; addList, notifyData and uninstallApp override its hooks,
 * and the item position layout is computed here rather than in the base class.
 */
public class AppShortcutGridAdapter extends AppListAdapter {
    protected Context mContext;
    public static final String TAG = "AppShortcutGridAdapter";
    LoadingDialogManager progressDialogUtil;
    /**
     * Keyed by package name and rebuilt on every addList; it holds only details with cid 0 or 1
     * and a status other than 4, and serves purely as the filter deciding which incoming AppInfo
     * entries stay in mAppList.
     */
    private Map<String, AppDetail> mGameDetailMap = new HashMap();
    /**
     * The added apps in display order; refreshList reorders it in place and getAppInfoList hands
     * out this same list object.
     */
    List<AppInfo> mAppList = new ArrayList();
    /**
     * Static, so one wake lock is shared by every adapter instance; addApp releases any previous
     * lock before creating a new one and releases it again after the install finishes.
     */
    private static PowerManager.WakeLock mWakeLock;
    /**
     * Static guard so that only one addApp install runs at a time across all instances; it is set
     * on the calling thread and cleared at the end of the worker runnable.
     */
    private static boolean mAdding;
    IconAnimation iconAnimation;
    /**
     * View type ids returned by getItemViewType; the private-space cell uses 6, the same value as
     * TYPE_SECRET, and getView matches it with the literal 6.
     */
    private static final int USE_TYPR = 0;
    private static final int RECOMM_TYPR = 1;
    private static final int ADV_TYPR = 2;
    private static final int LUCK_TYPR = 3;
    private static final int ADD_TYPR = 4;
    private static final int SHARE_TYPR = 5;
    private static final int TYPE_SECRET = 6;
    private static final int TYPE_ADMOB_ADWARD = 7;
    /**
     * What codes for mHandler; MSG_CANCEL_UPLOAD_DIALOG and REMOVE_ALL_VIEW are accepted but do
     * nothing in handleMessage.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;
    private static final int REMOVE_ALL_VIEW = 2;
    private static final int ANIM_CALLBACK = 3;
    /**
     * Static, so every adapter instance reads the same recommended list; it is only replaced
     * through setRecommNum with a non-null list, and checkList counts it as empty while needRecomm
     * is false.
     */
    public static List<AppDetail> recommNum;
    Dialog addShortcutDialog = null;
    private boolean isShowDelete = false;
    /**
     * When true, lock-screen checks are skipped before launching, the front overlay is hidden on
     * added-app cells, and the edit icon doubles as a delete badge.
     */
    public boolean isPrivate = false;
    /**
     * Adds the private-space cell at position 0 and shifts every other position by one in
     * getItemViewType, getItem, getView, refreshList and getUseView.
     */
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = false;
    private boolean needShowAdmobAdward = false;
    /**
     * Delete (edit) mode for the whole grid: a long press on a recommended cell turns it on, a tap
     * on most cells, the DELE_ACTION broadcast or setIsDelete(false) turns it off, and each change
     * calls notifyDataSetChanged so every cell redraws its shake animation and badge.
     */
    public boolean isDeleState = false;
    /**
     * Set by startAppInMainApk to the path it launched or deferred, whichever branch it took.
     */
    public String mStartPath;
    /**
     * True while the last-used item is being installed; setInstallingLastUseItem compares the old
     * and new values to decide whether to start the app or stop the animation.
     */
    public boolean mInstallingLastUseItem = false;
    private static final int LAST_USE_ANIM = 4;
    private static final int MSG_START_LAST_APP = 5;
    private static final int MSG_STOP_LAUNCHING_ANIM = 6;
    private static final int MSG_DELAY_START = 7;
    private static final int MSG_DELAY_ADD = 8;
    private static final int MSG_DELAY_START_ANIMATION = 9;
    /**
     * One splash callback per adapter, reused for every launch; startApp stores the app and sets
     * openApp, and endExec launches it once when the ad finishes, fails or is left by a click.
     */
    public SplashCallback splshCallback = new SplashCallback();
    private SplashAdManager adManagerOfApp;
    int mIndex;
    TextView mText;
    View mClickView;
    AppDetail mTempGame;
    /**
     * Time of the last accepted tap on the reward-video cell, for a 500 ms debounce.
     */
    private long lastClickAdmob;
    View mView;
    View mPoint;
    int defBannerStyle = -1;
    /**
     * Splash position key: passed to SplashAdManager in startApp and used to build the preference
     * key that onAdDismissed writes.
     */
    public int splashPostion = 2;
    /**
     * Remembers whether the latest startApp call came from a desktop shortcut;
     * startLockAppActivity forwards it as the fromShortCut extra.
     */
    private boolean mFromShortcut = false;
    /**
     * Static tri-state: -1 until the first addList, then 0 or 1 for the rest of the process
     * depending on whether the bundled asset folder extract/3rd/config has files.
     */
    public static int mInApk = -1;
    private BaseFragment mFragment;
    /**
     * Cell captured by getUseView for the last added app while the last-use animation is pending;
     * LAST_USE_ANIM consumes it and clears it to null.
     */
    private View mLastUserView;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs the adapter; all delayed retries (2500 ms) and the 100000 ms animation stop
     * are serialized here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Closes the hosting screen; mContext is cast to Activity, so this message is only
                // meaningful when the adapter was created with an Activity context.
                case MSG_FINISH:
                    Activity activity = (Activity) mContext;
                    if (null != mContext) {
                        activity.finish();
                    }
                    break;
                case MSG_CANCEL_UPLOAD_DIALOG:
                    break;
                case REMOVE_ALL_VIEW:
                    break;
                // Sent by addApp's worker after an install and by stopRecAnim; the real values
                // come from the Bundle, where arg1 is 0 for success and 1 for failure, and arg2 is
                // 1 only when the adapter is destroyed and GameHelper.isEnabled() holds.
                case ANIM_CALLBACK:
                    Log.d(TAG, "GZPTEST ANIM_CALLBACK 收到回调,结束动画 msg.arg1=" + msg.arg1
                            + " msg.arg2=" + msg.arg2);
                    iconAnimation.stopFrameAnimation();
                    setInstallingLastUseItem(false);
                    String pkg = null;
                    int type = 0;
                    int isEnabledExtApk = 0;
                    Bundle data = msg.getData();
                    if(data != null) {
                        // Defaults stay type 0, isEnabledExtApk 0 and pkg null when the Bundle has
                        // no entries; stopRecAnim never puts a pkg, so that path always ends with
                        // a null package.
                        type = data.getInt("arg1");
                        isEnabledExtApk = data.getInt("arg2");
                        pkg = data.getString("pkg");
                    }
                    // On success the animation moves to stage 1, and when arg2 is 1 a broadcast
                    // asks the download list to refresh its recommendations; a failure sets stage
                    // -1 so the second animation plays the failed variant.
                    if(type == 0) {
                        iconAnimation.setAnimStage(1);
                        if(isEnabledExtApk == 1 && mContext != null) {
                            Intent intent = new Intent(mContext.getPackageName() + AppListManager.dlistActionSuffix);
                            intent.putExtra("type", AppListManager.statusDownloading);
                            intent.putExtra("refreshRecomm", true);
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        iconAnimation.setAnimStage(-1);
                    }
                    // The second animation phase, the progress dialog cancel and the auto-start
                    // check run for both success and failure; the progress dialog was opened by
                    // addApp.
                    iconAnimation.mainItemStartAnimationSecond();
                    ProgressDialogUtil.getInstance().cancelProgress();
                    AppStartUtil.startIfAutoEnabled(mContext, 0, pkg);
                    break;
                // Runs once per captured cell: the holder in mLastUserView's tag must be a
                // UseViewHolder, the new-point badge replaces the front overlay, and mLastUserView
                // is cleared after the animation starts so a second message does nothing.
                case LAST_USE_ANIM:
                    Log.d(TAG, "GZPTEST handleMessage: " +  iconAnimation.getAnimLastUseItem() + ", " + mLastUserView);
                    if (iconAnimation.getAnimLastUseItem() && mLastUserView != null) {
                        UseViewHolder holder = (UseViewHolder) mLastUserView.getTag();
                        ImageView point = holder.hintPoint;
                        int resId = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
                        point.setImageDrawable(mContext.getResources().getDrawable(resId));
                        point.setVisibility(View.VISIBLE);
                        holder.front.setVisibility(View.GONE);
                        if (iconAnimation != null) {
                            iconAnimation.main2ItemStartAnimation(mLastUserView, point, holder.nameText, holder.front);
                            mLastUserView = null;
                        }
                    }
                    break;
                // Sent by setInstallingLastUseItem when the install ends while the icon is still
                // animating; it expects mAppList to be non-empty and treats its last element as
                // the newly added app.
                case MSG_START_LAST_APP:
                    AppInfo lastApp = mAppList.get(mAppList.size() - 1);
                    if (lastApp != null) {
                        startApp(lastApp);
                    }
                    break;
                // Fires either immediately from stopLaunchAnim or 100000 ms after onPause or
                // checkAnimation scheduled it; it dismisses the kept launch window, clears the
                // last-use flag and stops the secondary animation.
                case MSG_STOP_LAUNCHING_ANIM:
                    if (LaunchWindowAnimation.getInstance().getKeepDialog()) {
                        LaunchWindowAnimation.getInstance().dismissDialog();
                    }
                    iconAnimation.setAnimLastUseItem(false);
                    Log.d(TAG, "GZPTEST setAnimLastUseItem1: ");
                    iconAnimation.stopAnimation2();
                    break;
                // Deferred launch posted by startGame or startAppInMainApk 2500 ms after they
                // found the platform not loaded or the path marked; the temporary sync file is
                // removed before retrying.
                case MSG_DELAY_START:
                    try{
                        File file = new File(GameHelper.getTmpSyncDir(mContext));
                        if(file.exists()){
                            file.delete();
                        }
                    } catch(Exception e) {
                        // ignore
                    }
                    // The retry passes isAdd = isMarked(path); if the path is still marked,
                    // startAppInMainApk posts this message again, so the retry repeats every 2.5 s
                    // until isMarked returns false or the app is arm64.
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if(null != appInfo) {
                        boolean mark = GameHelper.isMarked(appInfo.getPath());
                        startGame(appInfo, mark);
                    }
                    break;
                // Deferred install posted by addApp when the platform was not yet loaded; it
                // deletes the temporary sync file and calls addApp with delay false so the retry
                // cannot requeue itself.
                case MSG_DELAY_ADD:
                    try {
                        File file = new File(GameHelper.getTmpSyncDir(mContext));
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    // An empty or null package string is dropped without starting an install.
                    String app = (String) msg.obj;
                    if (app != null && app.length() > 0) {
                        addApp(app, AppShortcutGridAdapter.this.mContext, false);
                    }
                    break;
                // Plays the hand-hint overlay's icon animation.
                case MSG_DELAY_START_ANIMATION:
                    // 弹出图标动画
                    HandHintOverlay.getInstance().playIconAnimation();
                    break;
                default:
                    break;
            }
        }
    };
    private CustomPopupWindow mCustomPopupWindow;
    /**
     * Refreshed from mContext at the start of every getView; all resource ids in this class are
     * looked up by name in this package.
     */
    private String packageName;
    SharedPreferences spSetDele;
    /**
     * Parsed once in the constructor; every cell is a square of screenWidth / 3, e.g. 360 px on a
     * 1080 px wide screen.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Measured height of the add cell, cached by getAddView on its first bind; -1 means not
     * measured yet.
     */
    private int viewHeght = -1;
    /**
     * Set by onDestroy; afterwards install results carry arg2 = 1 (when GameHelper.isEnabled()) so
     * ANIM_CALLBACK broadcasts a list refresh instead of relying on this adapter's views.
     */
    private boolean mDestroyed = false;



    /**
     * Builds shared state once: the icon animation bound to this adapter, the delete preference,
     * the delete broadcast receiver, the screen size and the banner style. The receiver field is
     * initialized before this body runs, so it is non-null at registration.
     */
    public AppShortcutGridAdapter(Context context) {
        this.mContext = context;
        packageName = mContext.getPackageName();
        iconAnimation = new IconAnimation(mContext, this);
        // MODE_MULTI_PROCESS is requested from Honeycomb on, so values written by other processes
        // are reread.
        spSetDele = mContext.getSharedPreferences("deleRomm", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        IntentFilter dfilter = new IntentFilter();
        // Listens for "<package>.action.dele"; the receiver leaves delete mode. A registration
        // failure is only printed, and the adapter then works without that broadcast.
        dfilter.addAction(mContext.getPackageName() + DELE_ACTION);
        try {
            mContext.registerReceiver(receiver, dfilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // GameHelper.getScreenSize must return "width,height"; any other format throws here and
        // the adapter is not created.
        screenWidth = Integer.parseInt(GameHelper.getScreenSize(mContext).split(",")[0]);
        screenHeight = Integer.parseInt(GameHelper.getScreenSize(mContext).split(",")[1]);
        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);
        mCustomPopupWindow = new CustomPopupWindow();
        defBannerStyle = GlobalConfig.getDefBannerStyle(mContext);
        // Normalizes the configured banner style to 0 or 1: 0 stays 0, any other value becomes 1.
        defBannerStyle = defBannerStyle == 0 ? 0 : 1;
    }

    public void setFragment (BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Replaces the shown apps with the given list, keeping only entries backed by an installed or
     * flagged app detail (or appType -1) and dropping duplicates, then redraws unless an animation
     * is running.
     */
    @Override
    public void addList(List appList) {
        boolean isEmpty = appList == null || appList.isEmpty();
        // Both collections are cleared first, so a null or empty appList leaves the grid with no
        // added apps.
        mGameDetailMap.clear();
        mAppList.clear();

        AppListManager mPtApk = AppListManager.getInstance();
        mPtApk.initContext(mContext);
        // Installed apps and flagged apps are merged into one list before filtering, so a package
        // present in both is simply put into the map twice with the later detail winning.
        List<AppDetail> firstApps = mPtApk.getInstalledAppList(false);
        List<AppDetail> otherApps = mPtApk.getAppsWithFlag(false, true);
        firstApps.addAll(otherApps);
        for(AppDetail ad : firstApps) {
            Log.d(TAG, "addList()" + ad.appName + "  CID = " + ad.cid);
            // Only cid 0 or 1 with status other than 4 qualify; any other detail keeps its package
            // out of the map and therefore out of the grid.
            if ((ad.cid == 0 || ad.cid == 1) && ad.status != 4) {
                mGameDetailMap.put(ad.packageName, ad);
            }
        }

        if (!isEmpty) {
            for (AppInfo appInfo2 : (List<AppInfo>) appList) {
                boolean flag = false;
                // Duplicate test compares package, game type and uid against entries already
                // accepted. Example: two entries for pkg A, type "1", uid 0 keep only the first; A
                // with uid 1 is kept as a separate cell.
                for (AppInfo appInfo3 : mAppList) {
                    if (appInfo3.getAppPackageName().equals(appInfo2.getAppPackageName())
                            && appInfo3.getGameType().equals(appInfo2.getGameType()) && appInfo3.getUid() == appInfo2.getUid()) {
                        flag = true;
                    }
                }
                // An entry passes if its package is in the detail map or its appType is -1, which
                // admits entries without a matching detail.
                if (!flag && (mGameDetailMap.containsKey(appInfo2.getAppPackageName()) || appInfo2.appType == -1)) {
                    mAppList.add(appInfo2);
                }
            }
        }

        // Runs at most once per process because mInApk is static; an exception while listing
        // assets leaves the value at 0.
        if (mInApk < 0) {
            mInApk = 0;
            try {
                AssetManager assets = mContext.getApplicationContext().getAssets();
                String[] files = assets.list("extract/3rd/config");
                if (files.length > 0) {
                    mInApk = 1;
                }
            } catch (Exception e) {
            }
        }

        // While AnimationLock.animating is set the data is replaced but the grid is not redrawn;
        // the next notifyDataSetChanged shows the new list.
        if (!AnimationLock.animating) {
            notifyDataSetChanged();
        }

    }

    /**
     * Empties the added apps and redraws; recommended and extra cells remain because they do not
     * depend on mAppList.
     */
    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Counts added apps that can be deleted: download status must not be 0, 2 or 3, and when
     * mInApk is 1 the package must not appear in the stored components string. Returns 0 when
     * mAppList is null.
     */
    public int deleteAbleItemCount() {
        if (mAppList == null) {
            return 0;
        }
        int count = 0;
        mContext.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("mode", 0);
        String components = "";
        // components stays empty unless bundled config assets exist, and an empty string makes
        // every package count as not listed.
        if (mInApk == 1) {
            components = mContext.getSharedPreferences("extractInfo",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("components", "");
        }
        for (AppInfo appInfo : mAppList) {
            int dstatus = appInfo.getDownloadStatus();
            // The components check is a substring test, so any package name appearing anywhere
            // inside the stored string counts as listed.
            if (dstatus != 0 && dstatus != 3 && dstatus != 2 && (appInfo.getAppPackageName() == null
                    || components.length() == 0 || !components.contains(appInfo.getAppPackageName()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Holder for cells inflated from the adv layout; the private-space cell also uses it and is
     * the only one that sets type to 6 and fills secretItem, progressView and advHint.
     */
    private class AdvViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView secretItem;
        ImageView advHint;
        ImageView hintPoint;
        CircleProgressView progressView;
        TextView nameText;
        int type;
    }

    /**
     * Holder for the lucky-draw cell.
     */
    private class LuckViewHolder {
        LinearLayout root;
        ImageView icon;
        ImageView hintPoint;
        TextView nameText;
    }

    /**
     * Holder for an added-app cell; getView reuses a recycled view only when its tag is this
     * class.
     */
    class UseViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView deleteIcon;
        ImageView editIcon;
        TextView nameText;
        ImageView front;
        ImageView hintPoint;
        ImageView countIcon;
        /**
         * Copied from AppInfo.isPreToList on every bind; when true, getView hides the front
         * overlay and paints the pressed color as the cell background.
         */
        boolean preToList;

        private UseViewHolder() {}
    }

    /**
     * Holder for a recommended-app cell; it has no edit icon and its front overlay is always
     * hidden.
     */
    class RecommViewHolder {
        LinearLayout root;
        ImageView deleteIcon;
        ImageView icon;
        ImageView hintPoint;
        TextView nameText;
        ImageView front;

        private RecommViewHolder() {}
    }

    /**
     * Holder for the add-apps cell.
     */
    private class AddViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView nameText;
    }

    /**
     * Holder for the reward-video cell; any field stays null when its resource id is not found.
     */
    private class AdmobViewHolder {
        RelativeLayout root;
        ImageView icon;
        GifView gifView;
        ImageView notificationPoint;
    }

    /**
     * Returns the list size, or 0 for null or empty lists; recommNum also counts as 0 while
     * needRecomm is false. Example: recommNum of size 4 with needRecomm false gives 0, with
     * needRecomm true gives 4.
     */
    private int checkList(List list) {
        if ((list == null? 0 : list.size()) != 0) {
            if (list == recommNum) {
                if (!needRecomm) {
                    list = null;
                }
            }
            return (list == null? 0 : list.size());
        }
        return 0;
    }

    /**
     * Maps a position to a cell type by consecutive ranges: private cell, added apps, recommended
     * apps, lucky draw, add, reward video, and anything after them is SHARE_TYPR. Example: private
     * cell on, 3 apps, 2 recommended, luck and add on gives 0 → 6, 1-3 use, 4-5 recomm, 6 luck, 7
     * add.
     */
    @Override
    public int getItemViewType(int position) {
        int shift = (needAddPriv) ? 1 : 0;
        // The private-space cell is pinned to position 0 and every later range is offset by shift.
        if (needAddPriv && position == 0) return 6;

        if (position < mAppList.size() + shift)
            return USE_TYPR;

        // Upper bound of the recommended range is apps + recommended + shift; with needRecomm
        // false checkList returns 0 and the range is empty.
        if (position < checkList(recommNum) + checkList(mAppList) + shift) {
            return RECOMM_TYPR;
        }
        if (needAdv) {
            if (position < checkList(recommNum) + checkList(mAppList) + shift) {
                return ADV_TYPR;
            }
        }


        // The lucky-draw cell occupies exactly one slot right after the recommended apps.
        if (needTryLuck) {
            if (position < checkList(recommNum) + checkList(mAppList) + 1 + shift) {
                return LUCK_TYPR;
            }
        }

        // The add cell follows the lucky-draw cell, so the bound counts one extra slot when
        // needTryLuck is on.
        if (needAddPlus) {
            if (position < checkList(recommNum) + checkList(mAppList) + (needTryLuck ? 1 : 0) + 1 + shift) {
                return ADD_TYPR;
            }
        }
        // The reward-video cell follows the add cell, so its bound includes the lucky-draw and add
        // slots when those flags are on.
        if (needShowAdmobAdward) {
            if (position < checkList(recommNum) + checkList(mAppList) + (needTryLuck ? 1 : 0) + 1 + shift + (needAddPlus ? 1 : 0)) {
                return TYPE_ADMOB_ADWARD;
            }
        }
        // getView does not inflate this type; it returns the recycled view unchanged, which may be
        // null.
        return SHARE_TYPR;
    }

    /**
     * Total cells: added apps plus one each for the private, add, share, lucky-draw and
     * reward-video flags, plus the recommended list when needRecomm is on. These counts must stay
     * in step with the ranges in getItemViewType.
     */
    @Override
    public int getCount() {
        int totalCount = mAppList.size();
        if (needAddPriv) {
            totalCount = totalCount + 1;
        }
        if (needAddPlus) {
            totalCount = totalCount + 1;
        }
        if (needAddShare) {
            totalCount = totalCount + 1;
        }
        // Counts recommNum only when needRecomm is on, matching checkList's rule.
        if (recommNum != null && needRecomm) {
            totalCount = totalCount + recommNum.size();
        }

        if (needTryLuck) {
            totalCount = totalCount + 1;
        }
        if (needShowAdmobAdward) {
            totalCount = totalCount + 1;
        }
        return totalCount;
    }

    public IconAnimation getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }

    /**
     * Only added-app cells have an item: the private cell and every position past the added apps
     * return null. Example: with the private cell on, position 1 returns mAppList.get(0).
     */
    @Override
    public Object getItem(int position) {
        if (needAddPriv && position == 0) {
            return null;
        }

        int shift = (needAddPriv) ? 1 : 0;
        if (position < mAppList.size() + shift) {
            return mAppList.get((needAddPriv) ? position - shift : position);
        }

        return null;
    }

    /**
     * The position doubles as the id, so ids are not stable across reorders.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cell per type: a recycled view is reused only when its tag is the holder class
     * that type expects, otherwise a layout is inflated by name and a new holder is built. Common
     * styling, click hooking and the preToList highlight are applied at the end for every type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView2 = convertView;
        View rootView;
        int mViewType = getItemViewType(position);
        // The package name is read again here because every getIdentifier lookup below depends on
        // it.
        packageName = mContext.getPackageName();
        switch (mViewType) {
            case USE_TYPR:
                // When a recycled added-app cell is reused, preToList is refreshed from the item
                // now shown at this position before binding.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof UseViewHolder) {
                    UseViewHolder holder = (UseViewHolder) convertView.getTag();
                    AppInfo appInfo = (AppInfo) getItem(position);
                    boolean preToList = appInfo.isPreToList();
                    holder.preToList = preToList;
                }
                // Added-app cells are inflated from the recomm layout but look up the
                // root_relative container, while recommended cells use the root id from the same
                // layout.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof UseViewHolder)) {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_recomm");
                    setRootBg(rootView);
                    convertView2 = rootView;

                    UseViewHolder holder = new UseViewHolder();
                    holder.root = (RelativeLayout) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("root_relative", "id", packageName));
                    // Sizes the container as a square of one third of the screen width, giving
                    // three cells per row.
                    android.widget.LinearLayout.LayoutParams obj = new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
                    holder.root.setLayoutParams(obj);
                    holder.front = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_front", "id", packageName));
                    int frontView = mContext.getResources()
                            .getIdentifier("icon_front", "drawable", mContext.getPackageName());
                    // getIdentifier returns 0 for a missing drawable, in which case the layout's
                    // own front image stays.
                    if (frontView != 0) {
                        holder.front.setImageDrawable(mContext.getResources().getDrawable(frontView));
                    }
                    if (isPrivate) {
                        holder.front.setVisibility(View.GONE);
                    }
                    holder.hintPoint = (ImageView) convertView2.findViewById(mContext.getResources().getIdentifier("hint_point", "id", packageName));
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.nameText = (TextView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_icon", "id", packageName));

                    // item_count is optional; countIcon stays null when the id is missing, and
                    // refreshItemCounts then does nothing.
                    int d = mContext.getResources().getIdentifier("item_count", "id", packageName);

                    if (d != 0) {
                        holder.countIcon = (ImageView) convertView2.findViewById(d);
                    }
                    // Safe to cast only because this type is returned solely for positions that
                    // getItem maps into mAppList.
                    holder.preToList = ((AppInfo) getItem(position)).isPreToList();
                    holder.editIcon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("edit_item", "id", packageName));
                    holder.deleteIcon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("delete_item", "id", packageName));
                    convertView2.setTag(holder);
                }
                // Binding runs on every call, whether the view was recycled or new.
                getUseView((UseViewHolder) convertView2.getTag(), position, convertView2);
                break;
            // Finds the index into recommNum by counting from the first recommended position
            // (added apps + shift). Example: private cell on, 3 apps, position 5 gives posNum 4,
            // so ri 0 matches 4 and ri 1 matches 5, and recommPos is 1. recommPos stays -1 if
            // nothing matches.
            case RECOMM_TYPR: {
                int recommPos = -1;
                if(checkList(recommNum) > 0) {
                    int tPos = -1;
                    int num_an_started = checkList(mAppList);
                    int shift = needAddPriv ? 1 : 0;
                    int posNum = num_an_started + shift;

                    for(int ri = 0; ri < recommNum.size(); ri++) {
                        if (tPos < 0) {
                            tPos = posNum;
                        } else {
                            tPos++;
                        }

                        if(tPos == position) {
                            recommPos = ri;
                            break;
                        }
                    }
                }

                // Recommended cells take AbsListView params on their root, while added-app cells
                // set LinearLayout params on an inner container.
                if (convertView2 == null || convertView2.getTag() == null || !(convertView2.getTag() instanceof RecommViewHolder)) {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_recomm");
                    convertView2 = rootView;

                    RecommViewHolder holder = new RecommViewHolder();
                    holder.root = (LinearLayout) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("root", "id", packageName));
                    android.widget.AbsListView.LayoutParams obj = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                    holder.root.setLayoutParams(obj);
                    holder.front = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_front", "id", packageName));
                    int frontView = mContext.getResources()
                            .getIdentifier("icon_front", "drawable", mContext.getPackageName());
                    if (frontView != 0) {
                        holder.front.setImageDrawable(mContext.getResources().getDrawable(frontView));
                    }
                    holder.front.setVisibility(View.GONE);
                    holder.nameText = (TextView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_icon", "id", packageName));

                    holder.hintPoint = (ImageView) convertView2.findViewById(mContext.getResources().getIdentifier("hint_point", "id", packageName));
                    holder.hintPoint.setVisibility(View.GONE);

                    holder.deleteIcon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("delete_item", "id", packageName));
                    convertView2.setTag(holder);
                }
                // The position passed is the index in recommNum, not the grid position.
                getRecomView((RecommViewHolder) convertView2.getTag(), recommPos, convertView2);
                break;
            }
            // Binding for this type is an empty method, so the cell shows only the layout
            // defaults.
            case ADV_TYPR:
                if (convertView2 == null || convertView2.getTag() == null || !(convertView2.getTag() instanceof AdvViewHolder)) {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_adv");
                    setRootBg(rootView);
                    convertView2 = rootView;

                    AdvViewHolder holder = new AdvViewHolder();
                    holder.root = (RelativeLayout) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("root_relative", "id", packageName));
                    android.widget.LinearLayout.LayoutParams obj = new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
                    holder.root.setLayoutParams(obj);
                    holder.nameText = (TextView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_icon", "id", packageName));
                    holder.hintPoint = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("hint_point", "id", packageName));
                    holder.hintPoint.setVisibility(View.GONE);
                    convertView2.setTag(holder);
                }
                getAdvView((AdvViewHolder) convertView2.getTag(), -1, convertView2);
                break;
            // The lucky-draw cell reuses the adv layout but its holder reads the root id as a
            // LinearLayout.
            case LUCK_TYPR:
                if (convertView2 == null || convertView2.getTag() == null || !(convertView2.getTag() instanceof LuckViewHolder)) {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_adv");
                    setRootBg(rootView);
                    convertView2 = rootView;

                    LuckViewHolder holder = new LuckViewHolder();
                    holder.root = (LinearLayout) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("root", "id", packageName));
                    android.widget.AbsListView.LayoutParams obj = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                    holder.root.setLayoutParams(obj);
                    holder.nameText = (TextView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_icon", "id", packageName));
                    holder.hintPoint = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("hint_point", "id", packageName));
                    holder.hintPoint.setVisibility(View.GONE);
                    convertView2.setTag(holder);
                }
                getLuckView((LuckViewHolder) convertView2.getTag(), convertView2);
                break;
            // The add cell also uses the adv layout; getAddView may hide it entirely when the add
            // screen cannot be resolved.
            case ADD_TYPR:
                if (convertView2 == null || convertView2.getTag() == null || !(convertView2.getTag() instanceof AddViewHolder)) {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_adv");
                    setRootBg(rootView);
                    convertView2 = rootView;

                    AddViewHolder holder = new AddViewHolder();
                    holder.root = (LinearLayout) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("root", "id", packageName));
                    android.widget.AbsListView.LayoutParams obj = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                    holder.root.setLayoutParams(obj);
                    holder.nameText = (TextView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView) convertView2.findViewById(mContext.getResources()
                            .getIdentifier("item_app_icon", "id", packageName));
                    convertView2.setTag(holder);
                }
                getAddView((AddViewHolder) convertView2.getTag(), convertView2);
                break;
            // Nothing is inflated or bound here; the recycled view passes through to the common
            // code below.
            case SHARE_TYPR:
                break;
            // The private-space cell at position 0; it uses the adv layout with its progress ring,
            // hint point and ad hint hidden.
            case 6:
                if(convertView != null && convertView.getTag() != null
                        && convertView.getTag() instanceof AdvViewHolder){
                    AdvViewHolder holder = (AdvViewHolder)convertView.getTag();
                }
                View rootView2;
                if(convertView2 == null || convertView2.getTag() == null
                        || !(convertView2.getTag() instanceof AdvViewHolder))
                {
                    rootView = ResourceLookup.findViewByName(mContext, "app_category_shortcut_activity_adv");
                    setRootBg(rootView);
                    rootView2 = rootView;
                    AdvViewHolder holder = new AdvViewHolder();
                    holder.type = 6;
                    holder.root = (RelativeLayout)rootView2.findViewById(mContext.getResources().getIdentifier("root_relative", "id", packageName));
                    android.widget.LinearLayout.LayoutParams rootLp = new android.widget.LinearLayout.LayoutParams(screenWidth/3, screenWidth/3);
                    holder.root.setLayoutParams(rootLp);
                    holder.hintPoint = (ImageView)rootView2.findViewById(mContext.getResources().getIdentifier("hint_point", "id", packageName));
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.progressView = (CircleProgressView)rootView2.findViewById(mContext.getResources().getIdentifier("circle_progress_view", "id", packageName));
                    holder.progressView.setVisibility(View.GONE);
                    holder.nameText = (TextView)rootView2.findViewById(mContext.getResources().getIdentifier("item_app_name", "id", packageName));
                    holder.icon = (ImageView)rootView2.findViewById(mContext.getResources().getIdentifier("item_app_icon", "id", packageName));
                    holder.secretItem = (ImageView)rootView2.findViewById(mContext.getResources().getIdentifier("secret_item", "id", packageName));
                    // adv_hint_img is optional in the layout, so advHint stays null when the id is
                    // missing and getSecretView checks for that.
                    int nId = mContext.getResources().getIdentifier("adv_hint_img", "id", packageName);
                    if(nId > 0){
                        holder.advHint = (ImageView)rootView2.findViewById(nId);
                    }

                    rootView2.setTag(holder);
                    convertView2 = rootView2;
                }
                // getItem returns null at position 0, so getSecretView works only from resources
                // and VIP state.
                getSecretView((AdvViewHolder)convertView2.getTag(), position, convertView2);
                break;
            // The reward-video cell: a red point shows whether videos remain, the icon comes from
            // a stored URL, and a tap opens the reward screen.
            case TYPE_ADMOB_ADWARD:
                AdmobViewHolder admobHolder = null;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof AdmobViewHolder) {
                    admobHolder = (AdmobViewHolder) convertView.getTag();
                } else {
                    rootView2 = ResourceLookup.findViewByName(mContext, "item_app_admob_adward_ly");
                    if (rootView2 != null) {
                        admobHolder = new AdmobViewHolder();
                        // Each id is checked on its own, so a layout without one of them leaves
                        // that holder field null.
                        int mL = mContext.getResources().getIdentifier("root", "id", packageName);
                        if (mL != 0) {
                            admobHolder.root = (RelativeLayout) rootView2.findViewById(mL);
                            android.widget.AbsListView.LayoutParams mLp = new android.widget.AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
                            admobHolder.root.setLayoutParams(mLp);
                        }
                        int nId = mContext.getResources().getIdentifier("iv_notification_point", "id", packageName);
                        if (nId != 0) {
                            admobHolder.notificationPoint = (ImageView) rootView2.findViewById(nId);
                        }
                        int mId = mContext.getResources().getIdentifier("item_app_icon", "id", packageName);
                        if (mId != 0) {
                            admobHolder.icon = (ImageView) rootView2.findViewById(mId);
                        }
                        int gId = mContext.getResources().getIdentifier("item_gif_view", "id", packageName);
                        if (gId != 0) {
                            admobHolder.gifView = (GifView) rootView2.findViewById(gId);
                        }
                        rootView2.setTag(admobHolder);
                    }
                    convertView2 = rootView2;
                }
                if (convertView2 != null) {
                    int resId = mContext.getResources().getIdentifier("dr_leftmenu_item", "drawable", mContext.getPackageName());
                    Versioning.setBackgroundDrawable(resId, convertView2, mContext);
                }
                // All values come from the admob_award store with defaults of 0 and an empty icon
                // URL.
                int max_videos = SpUtil.get(mContext, "admob_award", "max_videos", 0);
                int video_counts = SpUtil.get(mContext, "admob_award", "video_counts", 0);
                String award_icon = SpUtil.get(mContext, "admob_award", "admob_award_icon", "");
                int pendingDays = AdmobAwardUtil.getPendingDays(mContext);
                // The red point hides when no videos are configured, or when the watched count has
                // reached the maximum and no pending days are left. Example: max 5, watched 5,
                // pending 0 hides it; watched 5 with 2 pending days, or watched 0, shows it.
                if (max_videos <= 0 || (video_counts != 0 && (video_counts >= max_videos && pendingDays <= 0))) {
                    admobHolder.notificationPoint.setVisibility(View.GONE);
                } else {
                    admobHolder.notificationPoint.setVisibility(View.VISIBLE);
                }

                // Loads the configured icon, with the award drawable as placeholder or fallback.
                GlideUtils.loadImage(mContext, award_icon, ResourceLookup.getDrawableId(mContext, "icon_award_vip"), admobHolder.icon);
                // Order on tap: report the click, require network (toast otherwise), ignore taps
                // within 500 ms of the last accepted one, then open the reward screen.
                admobHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticsBuilder.create().newBean().withDescription("点击icon位").withPriKey1(101000).withPriKey2(1).uploadImmediate(mContext);
                        if (!GameHelper.getIntance().isNetworkConnected(mContext)) {
                            ToastUtils.show(mContext, ResourceUtil.getString2(mContext, "network_error"));
                            return;
                        }
                        // Math.abs makes the debounce also reject taps when the clock moved
                        // backwards by less than 500 ms.
                        if (Math.abs(System.currentTimeMillis() - lastClickAdmob) < 500) {
                            return;
                        }
                        lastClickAdmob = System.currentTimeMillis();
                        Intent intent = new Intent(mContext, RewardVipActivity.class);

                        mContext.startActivity(intent);
                        Resources resources = mContext.getResources();
                        int animIn = resources.getIdentifier("slide_left_in", "anim", mContext.getPackageName());
                        int animOut = resources.getIdentifier("slide_left_out", "anim", mContext.getPackageName());
                        // The slide transition is applied only when both animations exist, and
                        // needs mContext to be an Activity.
                        if (animIn != 0 && animOut != 0) {
                            ((Activity) mContext).overridePendingTransition(animIn, animOut);
                        }
                    }
                });
                break;
        }


        // The background is set again for every type, including recycled views and SHARE_TYPR when
        // a view was recycled.
        if (convertView2 != null) {
            setRootBg(convertView2);
            // Every returned cell's click listener is wrapped by HookedClickListenerProxy after
            // the type-specific listeners have been set.
            HookedClickListenerProxy.hookOnClickListener(convertView2);
            // preToList cells get the pressed color as background and lose the front overlay,
            // overriding the background set just above.
            if (convertView2.getTag() instanceof UseViewHolder && ((UseViewHolder) convertView2.getTag()).preToList) {
                ((UseViewHolder) convertView2.getTag()).front.setVisibility(View.GONE);
                convertView2.setBackgroundColor(ResourceLookup.getColorByName(mContext, "app_main_press_multiple"));
            }
        }
        return convertView2;
    }

    // Draws the item count badge off the main thread, then shows or hides it on the UI thread.
    private void refreshItemCounts(final BitmapDrawable bitmapDrawable, final ImageView view, final AppInfo appInfo) {
        // Badge bitmap composition runs on the computation pool, and only the view updates are
        // posted to mHandler. A null view skips all work, and a count of 0 or less hides the
        // badge.
        ThreadPoolRecycler.executeComputation(new Runnable() {
            @Override
            public void run() {
                if(null != view) {
                    // The badge is drawn on the cached icon for this package and uid, so each
                    // clone gets its own badge.
                    if(appInfo.count > 0) {
                        final Bitmap bitmap = GameHelper.createBadgeBitmap(
                                GameHelper.getCachedIcon(bitmapDrawable, appInfo.getAppPackageName(), appInfo.getUid()),
                                appInfo.count, mContext);
                        final BitmapDrawable bmp = new BitmapDrawable(bitmap);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    view.setBackground(bmp);
                                } else {
                                    view.setBackgroundDrawable(bmp);
                                }
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Chooses between offering a desktop shortcut and launching. The flag string is parsed as an
     * integer, e.g. "2048" has bit 0x800 set, and a non-numeric flag throws.
     */
    public void onClickCallback(AppInfo appInfo) {
        Log.d(TAG, "onClickCallback: " + appInfo);
        boolean allow = mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE).getBoolean("addShortcut", true);
        int dstatus = appInfo.getDownloadStatus();
        // The shortcut offer needs all of: bit 0x800, game type "1", no existing shortcut with
        // this name, the "addShortcut" prompt still allowed, and download status 1.
        if ((Integer.parseInt(appInfo.getFlag()) & 0x800) != 0
                && "1".equals(appInfo.getGameType()) && !GameHelper.isShortcutAdded(mContext, appInfo.getAppName()) && allow && dstatus == 1) {
            showAddShortcutDialog(appInfo, true);
        } else {
            // A VIP user with a locked app goes to the lock screen first, except inside private
            // mode.
            boolean vipLock = LockAppManager.getInstance().isLocked(mContext, appInfo);
            if (VipManager.getInstance().isVipActive(mContext) && vipLock && !isPrivate) {
                startLockAppActivity(mContext, appInfo, appInfo.isArm64());
            } else {
                startApp(appInfo);
            }
        }
    }

    /**
     * After this, install results broadcast a list refresh rather than relying on this adapter's
     * views.
     */
    public void onDestroy() {
        // onSplashDone has an empty body in SplashCallback, so this call has no visible effect.
        mDestroyed = true;
        if (splshCallback != null) {
            splshCallback.onSplashDone();
        }
    }

    /**
     * Binds one recommended app. The original index is kept for the listeners, while the displayed
     * index is clamped to the last item. Example: list size 3 and index 4 shows item 2, and a
     * later tap or long press only redraws the grid.
     */
    private void getRecomView(final RecommViewHolder holder, int pos, final View convertView) {
        final int position = pos;
        if (pos >= recommNum.size()) {
            pos = recommNum.size() - 1;
        }
        final AppDetail appDetail = recommNum.get(pos);
        String str = recommNum.get(pos).appName;
        Drawable db = recommNum.get(pos).icon;
        int frontView = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
        final ImageView itemPoint = holder.hintPoint;
        final ImageView itemDelete = holder.deleteIcon;
        final ImageView itemView = holder.icon;
        final TextView itemText = holder.nameText;
        ImageView itemSet = holder.front;
        itemPoint.setImageDrawable(mContext.getResources().getDrawable(frontView));
        itemPoint.setVisibility(View.VISIBLE);
        itemSet.setVisibility(View.GONE);

        Logger2.logDebug(TAG, "getRecomView: db = " + db);
        // Without an icon drawable, a recycled view keeps the icon of the app it showed before.
        if (db != null) {
            ViewUtils.setBackgroundDrawable(itemView, GameHelper.toBitmapDrawable(db), "view");
        }
        if (str != null) {
            holder.nameText.setText(str);
        } else {
            holder.nameText.setText("");
        }
        int id = ResourceLookup.getDrawableId(mContext, "icon_dele");
        // In delete mode the delete badge appears and both icon and badge shake; otherwise the
        // badge is hidden and animations cleared, which matters because views are recycled.
        if (isDeleState) {
            itemDelete.setImageDrawable(mContext.getResources().getDrawable(id));
            itemDelete.setVisibility(View.VISIBLE);
            int anim_id = mContext.getResources().getIdentifier("shake", "anim", packageName);
            itemView.startAnimation(AnimationUtils.loadAnimation(mContext, anim_id));
            itemDelete.startAnimation(AnimationUtils.loadAnimation(mContext, anim_id));
        } else {
            itemDelete.setImageDrawable(mContext.getResources().getDrawable(id));
            itemDelete.setVisibility(View.GONE);
            itemDelete.clearAnimation();
            itemView.clearAnimation();
        }
        // A long press enters delete mode and tells a ResultListener host; during any icon or ad
        // animation it only shows a toast.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (AnimationLock.animating || AnimationLock.advAnimating) {
                    int resId = mContext.getResources().getIdentifier("toast_adv_animation", "string", mContext.getPackageName());
                    ToastUtils.showToast(mContext, resId, ToastUtils.durationMs);
                } else {
                    // A stale index beyond the current list redraws the grid instead of entering
                    // delete mode.
                    if (position >= recommNum.size()) {
                        notifyDataSetChanged();
                        return true;
                    }
                    isDeleState = true;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(true);
                    }
                    notifyDataSetChanged();
                }
                return true;
            }
        });
        // A tap first leaves delete mode if it is on, then is refused during icon animation, then
        // adds the app with delay, which queues a retry when the platform is not loaded.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // Only AnimationLock.animating blocks a tap here, while the long press above also
                // checks advAnimating.
                if (AnimationLock.animating) {
                    int resId = mContext.getResources().getIdentifier("toast_adv_animation", "string", mContext.getPackageName());
                    ToastUtils.showToast(mContext, resId, ToastUtils.durationMs);
                    return;
                }
                if (position >= recommNum.size()) {
                    notifyDataSetChanged();
                    return;
                }
                // The new-point badge is hidden before the install starts.
                itemPoint.setVisibility(View.GONE);
                addApp(appDetail.packageName, mContext);
            }
        });
    }

    /**
     * Grays the icon of an app that is being updated: the per-package flag in pkgUpdateInfo must
     * be set and the shared updateTime must be less than 60 s away from now. Example: updated 30 s
     * ago gives a gray icon, 90 s ago the normal one.
     */
    private void handleUpdate(AppInfo appInfo, BitmapDrawable bitmapDrawable) {
        if (mContext == null) return;
        SharedPreferences preference =
                mContext.getSharedPreferences("pkgUpdateInfo",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean updateFlag = preference.getBoolean(appInfo.getAppPackageName(), false);
        if (updateFlag) {
            long xutime = System.currentTimeMillis();
            long happentime = preference.getLong("updateTime", 0);
            // 一分钟一分钟范围内也被认为是正在升级
            if (Math.abs(xutime - happentime) < 60 * 1000) {
                // The color filter changes the passed drawable, so callers must set that same
                // drawable on the view for the gray tint to show.
                if (null != bitmapDrawable) {
                    bitmapDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    /**
     * Empty binding for the adv cell type.
     */
    private void getAdvView(AdvViewHolder holder, int position, View rootView) {
    }

    /**
     * Binds the lucky-draw cell: gift icon, a consumed long press, a new-point badge while the
     * fragment is not prepared, and a tap that opens the lucky-draw activity.
     */
    private void getLuckView(LuckViewHolder holder, View rootView) {
        final ImageView point = holder.hintPoint;
        ImageView image = holder.icon;
        int frontView = mContext.getResources().getIdentifier("icn_gift", "drawable", packageName);
        image.setBackgroundDrawable(mContext.getResources().getDrawable(frontView));
        // Returning true from the long press consumes it, so the grid's own long-press handling
        // does not run for this cell.
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        holder.nameText.setText(mContext.getResources().getIdentifier("try_lucky", "string", mContext.getPackageName()));
        int resId = mContext.getResources().getIdentifier("point_new", "drawable", packageName);
        holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(resId));

        // The badge is only turned visible here and never hidden during binding; the tap hides it
        // and marks the fragment prepared.
        if (mFragment != null && !mFragment.isPrepared()) {
            holder.hintPoint.setVisibility(View.VISIBLE);
        }
        // Tap order: leave delete mode if on, ignore during icon animation, mark the fragment
        // prepared, hide the badge, then start the activity.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (AnimationLock.animating) {
                    return;
                }
                if (mFragment != null) {
                    mFragment.setPrepared(true);
                }
                point.setVisibility(View.GONE);
                Intent intent = new Intent();
                // The target is addressed by class name inside this package, and NEW_TASK lets a
                // non-Activity context start it.
                intent.setClassName(mContext, "com.excelliance.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Returns the live list, so callers that change it change what the grid shows.
     */
    public List<AppInfo> getAppInfoList() {
        return mAppList;

    }

    /**
     * Binds the add cell; the whole cell is hidden when AddGameActivity3 cannot be resolved, and
     * its height is measured once.
     */
    private void getAddView(AddViewHolder holder, View rootView) {
        ImageView image = holder.icon;
        int frontView = mContext.getResources().getIdentifier("icn_add", "drawable", packageName);
        image.setBackgroundDrawable(mContext.getResources().getDrawable(frontView));
        holder.nameText.setText(mContext.getResources().getIdentifier("gamebox_add_text", "string", mContext.getPackageName()));
        final Intent intent = new Intent(mContext, AddGameActivity3.class);
        // resolveActivity returns null when no component matches the explicit intent.
        ResolveInfo compont = mContext.getPackageManager().resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
        if (null == compont) {
            Log.d(TAG, "getView AddGameActivity is not exist");
            rootView.setVisibility(View.GONE);
        }
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Unlike the other cells, a running animation is checked before delete mode, so during an
        // animation the tap does not leave delete mode.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // AnimationLock.advAnimating is not checked here.
                if (AnimationLock.animating) {
                    return;
                }
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                Intent intent;
                // From the private-space screen the tap opens AddGameActivity and logs a
                // statistic, from anywhere else AddGameActivity3.
                if (mContext instanceof PrivateSpaceActivity) {
                    intent = new Intent(mContext, AddGameActivity.class);
                    StatisticsBuilder.create().newBean().withDescription("点击私密空间主界面添加按钮").withPriKey1(97000).withPriKey2(3).uploadImmediate(mContext);
                } else {
                    intent = new Intent(mContext, AddGameActivity3.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // The zoom transition applies only on the main and private-space screens, and only
                // when both animations exist.
                if (mContext instanceof MainActivity || mContext instanceof PrivateSpaceActivity) {
                    Activity activity = (Activity) mContext;
                    int aniamin = mContext.getResources().getIdentifier("zoom_in", "anim", mContext.getPackageName());
                    int aniamout = mContext.getResources().getIdentifier("zoom_out", "anim", mContext.getPackageName());
                    if (aniamin != 0 && aniamout != 0) {
                        activity.overridePendingTransition(aniamin, aniamout);

                    }
                }
            }
        });
        // Measured with unspecified specs the first time only; later binds keep the cached height.
        if (viewHeght == -1) {
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            rootView.measure(w, h);
            viewHeght = rootView.getMeasuredHeight();
        }
    }

    /**
     * Called when the host pauses; the result tells the host whether the pause was caused only by
     * the splash ad flow. It also schedules the launch animation to stop after 100000 ms.
     */
    public boolean onPause() {
        boolean onlyAdvPause = false;
        Log.d(TAG, "onPause: ");
        // skipPause is a one-shot flag: it is cleared here and the pause is ignored, with no stop
        // timer scheduled.
        if (AnimationLock.skipPause) {
            AnimationLock.skipPause = false;
            return false;
        }
        // getTopActivity returns the package at index 0 and the activity class at index 1.
        String[] pTop = GameHelper.getTopActivity(mContext);
        if (splshCallback != null) {
            // Another screen of this same package on top, other than the main or shortcut screen,
            // counts as ad-only and clears adClicked.
            if (mContext.getPackageName().equals(pTop[0])
                    && !MainActivity.class.getName().equals(pTop[1])
                    && !ShortCutActivity.class.getName().equals(pTop[1])) {
                splshCallback.adClicked = false;
                onlyAdvPause = true;
            }
            // A counted ad click also makes the pause ad-only.
            if (splshCallback.adClicked) {
                onlyAdvPause = true;
            }
        }
        // Any earlier stop timer is removed so only one is pending.
        mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, 100000L);
        return onlyAdvPause;
    }

    /**
     * Returns true when coming back from a clicked splash ad; in that case the app launch that the
     * ad delayed is carried out now.
     */
    public boolean onResume() {
        Log.d(TAG, "onResume: ");
        if (mTempGame != null) {
            Arm64Utils.getInstance().onReturnFromInstall(mContext, 2);
        }
        boolean exp_back = false;
        // openApp is forced true before endExec so the launch happens even if an earlier endExec
        // already cleared it.
        if (splshCallback != null && splshCallback.adClicked) {
            splshCallback.adClicked = false;
            splshCallback.openApp = true;
            splshCallback.endExec();
            splshCallback.onSplashDone();
            exp_back = true;
        }
        Log.d(TAG, "onResume: exp_back = " + exp_back + " GlobalSetting.isStartExt = " + AnimationLock.isStartExt);
        // When not returning from an ad and no external start is flagged, the secondary launch
        // animation is stopped.
        if (!exp_back && !AnimationLock.isStartExt) {
            iconAnimation.stopAnimation2();
        }
        return exp_back;
    }

    public void onStart() {
    }

    /**
     * Resets the external-start flag so the next onResume can stop the animation again.
     */
    public void onStop() {
        if (AnimationLock.isStartExt) {
            AnimationLock.isStartExt = false;
        }
    }

    /**
     * Moves the app at toPos to fromPos (grid positions, shifted past the private cell) without
     * redrawing. Example: [A,B,C,D,E], from 1, to 3 gives [A,D,B,C,E]; from 3, to 1 gives
     * [A,C,D,B,E].
     */
    public void refreshList(int fromPos, int toPos) {
        if (mAppList != null) {
            int shift = (needAddPriv) ? 1 : 0;
            int from = fromPos - shift;
            int to = toPos - shift;
            AppInfo app = mAppList.get(to);
            // Inserting before removing means the index to remove shifts by one when the insertion
            // lands before it.
            if (to < from) {
                mAppList.add(from + 1, app);
                mAppList.remove(to);
            } else {
                mAppList.add(from, app);
                mAppList.remove(to+1);
            }
        }
    }

    /**
     * Redraws, and when no cell remains broadcasts "<package>.action.switch.button" with behavior
     * 2 and GONE so the host can hide its related button.
     */
    @Override
    public void notifyData() {
        notifyDataSetChanged();
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", View.GONE);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Launches an added app: reports statistics, refuses apps updated within the last minute,
     * clears the app's priority mark, then picks a launch path by game type. A null app returns
     * right after the shortcut flag is stored.
     */
    public void startApp(AppInfo app, boolean fromShortCut) {
        mFromShortcut = fromShortCut;
        Log.d(TAG, "startApp: " + app);
        if (null == app) {
            return;
        }

        String cur_packageName = app.getAppPackageName();
        // The report string from AppReportBuilder is attached to the statistic for both shortcut
        // and in-app starts.
        String src = AppReportBuilder.reportFull(mContext, app, fromShortCut, false);
        if (fromShortCut) {//建立从桌面按钮启动应用统计
            StatisticsBuilder.create().newBean().withDescription("在桌面快捷方式启动应用").withPriKey1(6000).withPriKey2(2).withStringKey1(src).uploadImmediate(mContext);
        } else {//建立从游戏大厅启动应用统计
            StatisticsBuilder.create().newBean().withDescription("在主界面启动应用").withPriKey1(6000).withPriKey2(1).withStringKey1(src).uploadImmediate(mContext);
        }

        final SharedPreferences sp = mContext.getSharedPreferences("pkgUpdateInfo",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // While this package is flagged as updating, a toast is shown (when the string exists) and
        // nothing is launched.
        if (sp.getBoolean(cur_packageName, false)) {
            long xutime = System.currentTimeMillis();
            long happentime = sp.getLong("updateTime", 0);
            // 一分钟一分钟范围内也被认为是正在升级
            if (Math.abs(xutime - happentime) < 60 * 1000) {
                int nId = mContext.getResources().getIdentifier("updating_waiting", "string", mContext.getPackageName());
                if (nId != 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(nId), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        int dstatus = app.getDownloadStatus();

        // The priority preference is a ";"-separated list of "gameId:value:flag" entries. Example:
        // "12:a:1;34:b:1" with gameId "12" becomes "12:a:0;34:b:1".
        final SharedPreferences preference = mContext.getSharedPreferences("shortcutinfo", 0);
        SharedPreferences.Editor editor = preference.edit();
        String priority = preference.getString("pref_key_shortcut_game_list_priority", null);

        String gameId = app.getGameId();
        if (gameId != null && gameId.length() > 0) {
            // Update priority log list
            String[] priority_games = null;
            // Entries that do not split into exactly three parts stay null in priority_games and
            // are dropped when the list is rebuilt.
            if (priority != null && priority.length() > 0) {
                String[] priorities = priority.split(";");
                if (priorities != null) {
                    priority_games = new String[priorities.length];
                    for (int i = 0; i < priorities.length; i++) {
                        if (priorities[i].length() > 0) {
                            String[] info = priorities[i].split(":");
                            if (info != null && info.length == 3) {
                                if (info[0].equals(gameId)) {
                                    boolean isChanged = "1".equals(info[2]);
                                    priorities[i] = "" + info[0] + ":" + info[1] + ":" + "0";
                                }
                                priority_games[i] = priorities[i];
                            }
                        }
                    }
                }
            }
            // The list is rebuilt from scratch, so with no usable stored value an empty string is
            // written.
            priority = "";
            if (priority_games != null) {
                for (int i = 0; i < priority_games.length; i++) {
                    if (priority_games[i] != null && priority_games[i].length() > 0) {
                        priority += priority.length() > 0? ";" : "";
                        priority += priority_games[i];
                    }
                }
            }

            editor.putString("pref_key_shortcut_game_list_priority", priority);
            editor.commit();
        }

        Log.d(TAG, "startApp app path:" + app.getPath() + ", appInfo.gameType = " + app.getGameType()
                + ", getPlayTime = " + app.getPlayTime()+", dstatus = "+ dstatus);
        // Game types handled: 5 launches an installed app with an optional splash ad, 1 and 3
        // launch downloaded or platform apps, 2 launches from a copied APK. A non-numeric type
        // throws, and any other type does nothing.
        switch (Integer.parseInt(app.getGameType())) {
            // The stored path is trusted only if the file exists; otherwise the installed APK path
            // is tried and, when it exists, saved into the AppInfo.
            case 5:
                boolean exist = false;
                if (app.getPath() != null) {
                    exist = (new File(app.getPath())).exists();
                }
                Log.d(TAG, "startApp1: exist:" + exist);
                if (!exist) {
                    // try to get path directly
                    String path = GameHelper.getIntance()
                            .getInstalledApkPath(cur_packageName);
                    if (path != null) {
                        exist = (new File(path)).exists();
                        Log.d(TAG, "startApp2: exist:" + exist);
                        if (exist) {
                            app.setPath(path);
                        }
                    }
                }
                Log.d(TAG, "startApp3: exist:" + exist);

                // When neither path exists nothing is launched and no message is shown.
                if (exist) {
                    // A new SplashAdManager is made per launch, while the callback is the shared
                    // splshCallback, armed with this app and openApp = true.
                    adManagerOfApp = new SplashAdManager(mContext, splashPostion);
                    if (splshCallback != null) {
                        splshCallback.appInfo = app;
                        splshCallback.openApp = true;
                    }
                    Log.d(TAG, "startApp: splshCallback = " + splshCallback);
                    // arm64 apps skip the splash ad and launch directly.
                    if (app.isArm64()) {
                        startGameNew(app);
                    } else {
                        // When fetchSplashAd returns true, the launch is left to
                        // SplashCallback.endExec after the ad ends or fails; otherwise the app
                        // starts now.
                        if (splshCallback != null
                                && adManagerOfApp.fetchSplashAd(splshCallback, PlatSdk.getInstance().isProcessRunning(app.getAppPackageName()))) {
                            Log.d(TAG, "fetSplashAd: ");
                        } else {
                            startGameNew(app);
                        }
                    }
                }
                break;
            case 1:
            case 3:
                // With cid 0 the app starts only when its download status is 1 and its file
                // exists; otherwise nothing happens.
                if (app.cid == 0) {
                    if (dstatus == 1 && new File(app.getPath()).exists()) {
                        startGame(app);
                    }
                    break;
                }

                // The notification with the numeric game id is cancelled first; a non-numeric game
                // id throws here.
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Integer.parseInt(app.getGameId()));

                // These apps start only once the platform is loaded.
                boolean isPtLoaded = GameHelper.isPtLoaded();
                if (isPtLoaded) {
                    startGame(app);
                }
                break;
            // Type 2 starts from a copied APK if it exists; otherwise the copy is made in the
            // background and the real installed app is opened through its launch intent this time.
            case 2:
                final String pkg = app.getAppPackageName();
                String path = AppListManager.getInstance().getApkPath(pkg);
                boolean hasApk = new File(path).exists();
                if (hasApk) {
                    startGame(app);
                } else {
                    // The copy runs on a plain thread, so the next start of this app can take the
                    // copied-APK path.
                    new Thread() {
                        @Override
                        public void run() {
                            GameHelper.getIntance().copyInstalledApk(pkg);
                        }
                    }.start();
                    // Any failure to open the installed app is ignored, with no message shown.
                    try {
                        PackageManager manager = mContext.getPackageManager();
                        Intent intent = manager.getLaunchIntentForPackage(app.getAppPackageName());
                        if (intent != null) {
                            mContext.startActivity(intent);
                            // A shortcut host screen is closed after handing off to the real app.
                            if (mContext instanceof ShortCutActivity) {
                                ((ShortCutActivity) mContext).finish();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }
    public void startApp(AppInfo app) {
        startApp(app, false);
    }

    /**
     * Starts with isAdd = true, so the marked-path check in startAppInMainApk applies.
     */
    public void startGame(AppInfo appInfo) {
        startGame(appInfo, true);
    }

    /**
     * Does nothing until the platform is loaded. arm64 apps go either to the 64-bit launcher or,
     * when the ABI is not supported, are reinstalled into this space; other apps go to
     * startAppInMainApk.
     */
    public void startGame(final AppInfo appInfo, boolean isAdd) {
        PlatSdk sdk = PlatSdk.getInstance();
        boolean isPtLoaded = GameHelper.isPtLoaded();
        if (isPtLoaded) {
            AppListManager mPtApk = AppListManager.getInstance();
            if (appInfo.isArm64()) {
                // When the 64-bit ABI is supported, the VIP lock check comes before startGame64.
                boolean run64 = Arm64Utils.isAbiSupported(mContext, appInfo.getAppPackageName());
                if (run64) {
                    boolean vipLock = LockAppManager.getInstance().isLocked(mContext, appInfo);
                    boolean vipActive = VipManager.getInstance()
                            .isVipActive(mContext);
                    if (vipActive && vipLock && !isPrivate) {
                        startLockAppActivity(mContext, appInfo, true);
                    } else {
                        startGame64(appInfo);
                    }
                } else {

                    AppInfo oldApp = appInfo;
                    boolean needTmp = GameHelper.isMarked(oldApp.getPath());
                    boolean tempAddable = GameHelper.isPtLoaded() && !needTmp;
                    // A marked path defers the start by 2500 ms through MSG_DELAY_START, replacing
                    // any earlier pending retry.
                    if (!tempAddable) {
                        mHandler.removeMessages(MSG_DELAY_START);
                        final Message msg = mHandler.obtainMessage(MSG_DELAY_START, oldApp);
                        mHandler.sendMessageDelayed(msg, 2500L);
                    } else {
                        // An existing list entry for the package is removed before installPackage
                        // so the reinstall starts clean.
                        if (mPtApk.existsInAppListUid(oldApp.getAppPackageName(), -1, 0, 0)) {
                            mPtApk.removeFromAppListFile2(oldApp.getAppPackageName(), 0, run64);
                        }
                        AppDetail ad = mPtApk.installPackage(oldApp.getAppPackageName());
                        boolean vipLock = LockAppManager.getInstance().isLocked(mContext, oldApp);
                        boolean vipActive = VipManager.getInstance().isVipActive(mContext);
                        // The lock check happens after installing, so a locked app is installed
                        // even though the lock screen opens instead of the app.
                        if (vipActive && vipLock && !isPrivate) {
                            startLockAppActivity(mContext, oldApp, true);
                        } else if (ad != null) {
                            sdk.launchAppInSpace(mContext, ad.savePath, oldApp.getAppPackageName(), oldApp.getUid());
                        }
                    }
                }
            } else {
                // Non-arm64 apps keep the isAdd value the caller chose.
                startAppInMainApk(appInfo, isAdd, sdk);
            }
        }
    }


    /**
     * With isAdd true, a marked path or an unloaded platform defers the start by 2500 ms;
     * otherwise, and always when isAdd is false, it launches the app in the space or opens the
     * lock screen for a locked app of an active VIP outside private mode.
     */
    private void startAppInMainApk(AppInfo appInfo, boolean isAdd, PlatSdk sdk) {
        if (isAdd) {
            AppInfo oldApp = appInfo;
            boolean needTmp = GameHelper.isMarked(oldApp.getPath());
            if (!GameHelper.isPtLoaded() || needTmp) {
                {
                    mHandler.removeMessages(MSG_DELAY_START);
                    final Message msg = mHandler.obtainMessage(MSG_DELAY_START, oldApp);
                    mHandler.sendMessageDelayed(msg, 2500L);
                }
            } else {
                boolean vipLock = LockAppManager.getInstance().isLocked(mContext, oldApp);
                boolean vipActive = VipManager.getInstance().isVipActive(mContext);
                boolean canAccess = vipActive && vipLock && !isPrivate;
                if (canAccess) {
                    startLockAppActivity(mContext, oldApp, false);
                } else {
                    sdk.launchAppInSpace(mContext, oldApp.getPath(), oldApp.getAppPackageName(), oldApp.getUid());
                }
            }
        } else {
            boolean vipLock = LockAppManager.getInstance().isLocked(mContext, appInfo);
            boolean vipActive = VipManager.getInstance().isVipActive(mContext);
            boolean canAccess = vipActive && vipLock && !isPrivate;
            if (canAccess) {
                startLockAppActivity(mContext, appInfo, false);
            } else {
                sdk.launchAppInSpace(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid());
            }
        }
        // The path is recorded even when the start was deferred or redirected to the lock screen.
        mStartPath = appInfo.getPath();
    }
    /**
     * Shared entry point for launches from startApp and from SplashCallback.endExec; it always
     * uses isAdd = true.
     */
    private void startGameNew(AppInfo fullAppInfo) {
        Log.v(TAG, "fullAppInfo:" + fullAppInfo.getAppPackageName());

        startGame(fullAppInfo);
    }

    /**
     * Replaces any pending 100000 ms stop with an immediate one.
     */
    public void stopLaunchAnim() {
        Log.d(TAG, "GZPTEST stopLaunchAnim: ");
        mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
        mHandler.sendEmptyMessage(MSG_STOP_LAUNCHING_ANIM);
    }

    /**
     * Opens the lock screen through the implicit "show_lock_app" action limited to this package,
     * passing the launch data so the lock screen can start the app afterwards.
     */
    private void startLockAppActivity(Context context, AppInfo fullAppInfo, boolean isArm64) {

        Intent intentToLockApp = new Intent("show_lock_app");
        intentToLockApp.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", fullAppInfo.getPath());
        bundle.putString("iconPath", fullAppInfo.getIconPath());
        bundle.putString("packageName", fullAppInfo.getAppPackageName());
        bundle.putInt("uid", fullAppInfo.getUid());
        bundle.putBoolean("arm64", isArm64);
        // Carries the shortcut origin of the last startApp call, not of this particular launch.
        bundle.putBoolean("fromShortCut", mFromShortcut);
        intentToLockApp.putExtras(bundle);

        context.startActivity(intentToLockApp);
    }

    /**
     * A plain launch: the 64-bit launcher receives type 2.
     */
    public void startGame64(AppInfo fullAppInfo) {
        startGame64(fullAppInfo, false);
    }

    /**
     * Starts the app through a component in the companion package "<package>.b64", with type 4 for
     * install and 2 for a plain launch. When that package is missing, a dialog explains the need
     * for it.
     */
    public void startGame64(AppInfo fullAppInfo, boolean isInstall64) {
        Log.d(TAG, "startGame64 install = " + isInstall64);
        Map<String, Object> params = new HashMap<>();
        params.put("appname", fullAppInfo.getAppPackageName()); // 当前启动应用包名
        params.put("space_index", fullAppInfo.getUid()); // 多开的虚拟空间索引
        AppsTracker.trackEvent(mContext, "launch_app", params);
        Intent intent = new Intent();
        // Both the component and the package are set explicitly, so only the companion package can
        // receive this intent.
        intent.setComponent(new ComponentName(mContext.getPackageName() + ".b64", "com.excelliance.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(mContext.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("from", 2);
        intent.putExtra("type", isInstall64 ? 4 : 2);
        intent.putExtra("path", fullAppInfo.getPath());
        intent.putExtra("pkg", fullAppInfo.getAppPackageName());
        intent.putExtra("uid", fullAppInfo.getUid());
        intent.putExtra("isPrivate", isPrivate);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Only ActivityNotFoundException shows the dialog; other failures are only printed.
            if (e instanceof ActivityNotFoundException) {
                final String packageName = fullAppInfo.getAppPackageName();
                BaseFragment.showRelevanceDialog(mContext, packageName, new CustomNoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        // On one specific device model, matched case-insensitively, the right
                        // button opens a fixed component of another package and then kills this
                        // process; on other models it only dismisses the dialog.
                        if ("zuk z2131".equalsIgnoreCase(Build.MODEL)) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.zui.safecenter", "com.lenovo.safecenter.MainTab.LeSafeMainActivity"));
                                mContext.startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } catch (Exception e1) {

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds the private-space cell from resources only: name text, cached icon, corner badge, and
     * a tap that opens the lock screen for VIP users or the payment screen otherwise.
     */
    private void getSecretView(AdvViewHolder holder, int position, View rootView) {
        final AppInfo fullAppInfo = (AppInfo) getItem(position);
        TextView appName = holder.nameText;
        ImageView appIcon = holder.icon;
        // The optional parts of the adv layout are hidden because this cell uses only its icon,
        // name and corner badge.
        holder.progressView.setVisibility(View.GONE);
        holder.hintPoint.setVisibility(View.GONE);
        if (holder.advHint != null) {
            holder.advHint.setVisibility(View.GONE);
        }
        ImageView secretItem = holder.secretItem;
        int back = mContext.getResources().getIdentifier("corner_pre", "drawable", packageName);
        if (back != 0) {
            Versioning.setBackgroundDrawable(back, secretItem, mContext);
        }
        secretItem.setVisibility(View.VISIBLE);

        rootView.setClickable(true);
        rootView.setLongClickable(true);
        appIcon.setVisibility(View.VISIBLE);
        int appNameText = mContext.getResources().getIdentifier("priv_sz", "string", packageName);
        appName.setText(appNameText);
        // The icon is cached under the key "icn_sz" with uid 0, separate from any app's icon.
        Bitmap bt = GameHelper.getCachedIcon((BitmapDrawable) ResourceLookup.getDrawableByName(mContext, "icn_sz"), "icn_sz", 0);
        final BitmapDrawable mDrawable = new BitmapDrawable(bt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            appIcon.setBackground(mDrawable);
        } else {
            appIcon.setBackgroundDrawable(mDrawable);
        }
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tap order: leave delete mode if on, refuse during icon or ad animation, then
                // open the lock or payment screen.
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (AnimationLock.animating || AnimationLock.advAnimating) {
                    int resId = mContext.getResources().getIdentifier("toast_adv_animation", "string", mContext.getPackageName());
                    ToastUtils.showToast(mContext, resId, ToastUtils.durationMs);
                    return;
                }
                Intent intent;
                // A VIP user reaches PrivateSpaceActivity through the lock screen with from = 1;
                // others go to payment with LockAppActivity as the target and entrance 4.
                if (VipManager.getInstance().isVipActive(mContext)) {
                    intent = new Intent("show_lock_app");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("targetActivity", PrivateSpaceActivity.class.getName());
                    intent.putExtra("from", 1);
                } else {
                    // The statistics group is set to 2 only on the payment path.
                    StatParams.setGroup(2);
                    intent = new Intent(mContext, PayNavActivity.class);
                    intent.putExtra("targetActivity", LockAppActivity.class.getName());
                    intent.putExtra("entrance", 4);
                }
                mContext.startActivity(intent);
                AppsTracker.trackEvent(mContext, "click_secret_zone");
                StatisticsBuilder.create().newBean().withDescription("点击私密空间").withPriKey1(97000)
                        .withPriKey2(1)
                        .withStringKey1(ParamBuilder.getInstance().create().put("VipType", Integer.valueOf(VipManager.getInstance().getVipType(mContext))).build())
                        .uploadImmediate(mContext);
            }
        });
    }

    /**
     * Applies the shared cell background by drawable name.
     */
    private void setRootBg(View rootView) {
        int back = ResourceLookup.getDrawableId(mContext, "dr_leftmenu_item");
        Versioning.setBackgroundDrawable(back, rootView, rootView.getContext());
    }

    /**
     * Resolves an app icon in this order: the bitmap kept in AppInfo, a resource named by the icon
     * path, the installed package's icon, and finally an asynchronous file load. The first three
     * paths apply the update tint and badge at once, the last one when loading completes.
     */
    private void setUseAppIcon(final AppInfo fullAppInfo, final ImageView appIcon, final ImageView itemCount) {
        String strComIcoLoc = fullAppInfo.getAppIconPath();
        BitmapDrawable ddr = null;
        Bitmap lbmp = fullAppInfo.getAppIcon();
        // A bitmap stored by an earlier asynchronous load is found here on later binds.
        if (lbmp != null) {
            ddr = getRoundImage(fullAppInfo, lbmp);
        }
        // An icon path without a file separator is treated as a resource name.
        if (ddr == null && !TextUtils.isEmpty(strComIcoLoc) && !strComIcoLoc.contains(File.separator)) {
            try {
                lbmp = ResourceUtil.loadBitmap(mContext, strComIcoLoc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lbmp != null) {
                ddr = getRoundImage(fullAppInfo, lbmp);
            }
        }
        // Falls back to the icon of the package installed on the device; a missing package only
        // prints the exception.
        if (null == ddr) {
            PackageInfo pi = null;
            try {
                pi = mContext.getPackageManager().getPackageInfo(fullAppInfo.getAppPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != pi) {
                lbmp = GameHelper.drawableToBitmap(pi.applicationInfo.loadIcon(mContext.getPackageManager()));
                ddr = getRoundImage(fullAppInfo, lbmp);
            }

        }
        if (null == ddr) {
            // A path containing "<package>_<uid>", e.g. "com.x_1", is evicted from the loader's
            // memory cache first, so a rewritten icon file is read again.
            if (strComIcoLoc != null && strComIcoLoc.contains(fullAppInfo.getAppPackageName() + "_" + fullAppInfo.getUid())) {
                ImageLoader load = ImageLoaderUtil.getImageLoader();
                if (load != null) {
                    load.getMemoryCache().remove("file://" + strComIcoLoc);
                }
            }
            try {
                ImageLoaderUtil.displayImageBg(mContext, "file://" + strComIcoLoc, new BackgroundImageViewAware(appIcon), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    // The loaded bitmap is stored in the AppInfo, so the next bind takes the
                    // first, synchronous branch.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "onLoadingComplete: " + fullAppInfo.count);
                        BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                        fullAppInfo.setIcon(loadedImage);
                        handleUpdate(fullAppInfo, drawable);
                        refreshItemCounts(drawable, itemCount, fullAppInfo);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, 0, 0, ResourceUtil.getDrawableId(mContext, "default_icon"), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The tint must be applied before the drawable is set so the view shows it.
            handleUpdate(fullAppInfo, ddr);
            refreshItemCounts(ddr, itemCount, fullAppInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                appIcon.setBackground(ddr);
            } else {
                appIcon.setBackgroundDrawable(ddr);
            }
        }
    }

    /**
     * Returns the icon from GameHelper's cache keyed by package and uid, wrapped in a new
     * BitmapDrawable.
     */
    private BitmapDrawable getRoundImage(AppInfo fullAppInfo, Bitmap lbmp) {
        Bitmap bmp = GameHelper.getCachedIcon(new BitmapDrawable(lbmp), fullAppInfo.getAppPackageName(), fullAppInfo.getUid());
        BitmapDrawable ddr = new BitmapDrawable(bmp);
        return ddr;
    }

    /**
     * Binds an added-app cell: name, icon, edit hint, delete badge in private mode, a tap that
     * starts the launch checks, and a long press that opens the item menu.
     */
    private void getUseView(final UseViewHolder holder, final int position, final View rootView) {
        final AppInfo fullAppInfo = (AppInfo) getItem(position);
        int downloadStatus = fullAppInfo.getDownloadStatus();
        // The last added app sits at grid position size - 1, or size when the private cell shifts
        // it. Example: 3 apps with the private cell gives position 3; that cell is kept for
        // LAST_USE_ANIM.
        if (iconAnimation.getAnimLastUseItem() && position == mAppList.size()
                - (needAddPriv ? 0 : 1)) {
            mLastUserView = rootView;
        }
        ImageView appIcon = holder.icon;
        TextView appName = holder.nameText;
        // Only the private-cell layout shows the front overlay here; getView may hide it again for
        // preToList cells.
        if (needAddPriv) {
            holder.front.setVisibility(View.VISIBLE);
        }
        final ImageView itemView = holder.icon;
        final ImageView itemSet = holder.front;
        final ImageView itemPoint = holder.hintPoint;
        final ImageView itemCount = holder.countIcon;
        itemView.setVisibility(View.VISIBLE);
        appName.setText(fullAppInfo.getAppName());
        // The icon and badge may arrive later when setUseAppIcon falls back to the asynchronous
        // loader.
        setUseAppIcon(fullAppInfo, itemView, itemCount);
        final boolean preTolist = holder.preToList;
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tap order: leave delete mode if on, refuse during icon or ad animation, hide the
                // new-point badge, remember the tapped view, then run the update check and launch
                // through nextStartApp.
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof ResultListener) {
                        ((ResultListener) mContext).onResult(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (AnimationLock.animating || AnimationLock.advAnimating) {
                    int resId = mContext.getResources().getIdentifier("toast_adv_animation", "string", mContext.getPackageName());
                    ToastUtils.showToast(mContext, resId, ToastUtils.durationMs);
                    return;
                }
                itemPoint.setVisibility(View.GONE);
                mClickView = view;
                nextStartApp(view, fullAppInfo.isArm64(), fullAppInfo, position);
            }
        });
        // The edit icon shows the position hint only while editIconState is 0; in private mode it
        // is then reused as the delete badge.
        ImageView firstUse = holder.editIcon;
        if (AnimationLock.editIconState == 0) {
            int tip = mContext.getResources().getIdentifier("edit_icon_position_hint", "drawable", packageName);
            firstUse.setImageDrawable(mContext.getResources().getDrawable(tip));
            firstUse.setVisibility(View.VISIBLE);
        } else {
            firstUse.setVisibility(View.GONE);
        }
        // In private mode the edit icon shows the delete drawable and shakes with the app icon
        // while delete mode is on.
        if (isPrivate) {
            int id = -1;
            if (isDeleState) {
                id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                firstUse.setImageDrawable(mContext.getResources().getDrawable(id));
                firstUse.setVisibility(View.VISIBLE);
                int anim_id = mContext.getResources().getIdentifier("shake", "anim", packageName);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, anim_id));
                firstUse.startAnimation(AnimationUtils.loadAnimation(mContext, anim_id));
            } else {
                id = mContext.getResources().getIdentifier("icon_dele", "drawable", packageName);
                firstUse.setImageDrawable(mContext.getResources().getDrawable(id));
                firstUse.setVisibility(View.GONE);
                firstUse.clearAnimation();
                holder.icon.clearAnimation();
            }
        }
        rootView.setLongClickable(true);
        // A long press is refused during icon or ad animation, in delete mode, or while
        // editIconState is not -1, with a delete hint in delete mode and an animation toast
        // otherwise.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (AnimationLock.animating || AnimationLock.advAnimating
                        || isDeleState || AnimationLock.editIconState != -1) {
                    int resId = -1;
                    if (isDeleState) {
                        resId = mContext.getResources().getIdentifier("delete_status_hint", "string", mContext.getPackageName());
                    } else {
                        resId = mContext.getResources().getIdentifier("toast_adv_animation", "string", mContext.getPackageName());
                    }
                    if (resId > 0) {
                        ToastUtils.showToast(mContext, resId, ToastUtils.durationMs);
                    }
                    return true;
                }
                // The popup menu receives this adapter so its actions can call back into it, for
                // example uninstallApp.
                mCustomPopupWindow.showMenu(mContext,
                        v, position, fullAppInfo, AppShortcutGridAdapter.this, isPrivate);
                return true;
            }
        });
    }

    /**
     * Sets delete mode from outside and redraws all cells.
     */
    public void setIsDelete(boolean isCancelDelete) {
        isDeleState = isCancelDelete;
        notifyDataSetChanged();
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    /**
     * Points the uninstaller at the live app list before showing its dialog, so a removal there
     * can edit what this grid shows.
     */
    @Override
    public void uninstallApp(AppInfo info) {
        AppUninstaller.getInstance().init(mContext, this, getAppInfoList(), null);
        AppUninstaller.getInstance().showDeleteDialog(info);
    }

    /**
     * Does nothing unless the last-use animation flag is set; otherwise it locks other animations
     * and clicks and posts LAST_USE_ANIM.
     */
    public void lastUseItemAnimation() {
        Log.d(TAG, "GZPTEST lastUseItemAnimation: " + iconAnimation
                + (iconAnimation != null ? ", " + iconAnimation.getAnimLastUseItem() : ""));
        // AnimationLock.animating is set before posting, so taps, long presses and addList
        // refreshes are held off while the item animates.
        if (iconAnimation.getAnimLastUseItem()) {
            AnimationLock.animating = true;
            mHandler.removeMessages(LAST_USE_ANIM);
            Message msg = mHandler.obtainMessage(LAST_USE_ANIM);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Reacts only to the change from installing to not installing: if the icon is still animating
     * the last app is started, otherwise the last-use animation is stopped. The new value is
     * stored in every case.
     */
    public void setInstallingLastUseItem(boolean isIstalling) {
        Log.d(TAG, "GZPTEST setInstallingLastUseItem: " + mInstallingLastUseItem
                + ", " + isIstalling + ", " + iconAnimation
                + (iconAnimation != null ? ", " + iconAnimation.isAnimating() : ""));
        // Example: true to false while animating posts MSG_START_LAST_APP; true to false without
        // animation stops it; any call with false to start with only stores the value.
        if (mInstallingLastUseItem
                && iconAnimation.isAnimating() && !isIstalling) {
            mHandler.removeMessages(MSG_START_LAST_APP);
            mHandler.sendEmptyMessage(MSG_START_LAST_APP);
        } else if (mInstallingLastUseItem && !isIstalling) {
            iconAnimation.setAnimLastUseItem(false);
            Log.d(TAG, "GZPTEST setAnimLastUseItem3: ");
            iconAnimation.stopAnimation2();
        }
        mInstallingLastUseItem = isIstalling;

    }

    /**
     * Only changes the flag; the caller must redraw for getCount to include the reward-video cell.
     */
    public void setNeedShowAdmobAdward(boolean need) {
        needShowAdmobAdward = need;
    }

    /**
     * A null list is ignored and the previous recommendations stay; the list is static, so the
     * change reaches every adapter instance.
     */
    public void setRecommNum(List<AppDetail> destList) {
        if (destList != null) {
            recommNum = destList;
        }
    }

    public void setDataChangeListener(FinishListener dataListener) {
    }

    /**
     * Splash ad listener for app launches: it records ad clicks and starts the pending app through
     * endExec when the ad ends or fails.
     */
    public class SplashCallback extends AdSplashCallBack {
        public View adView;
        public AppInfo appInfo;
        /**
         * Set by the first counted ad click; onPause and onResume read it to tell an ad visit from
         * a normal pause.
         */
        public boolean adClicked;
        public long lastClickTime;
        /**
         * Once true, later clicks are not counted again for the life of this callback.
         */
        public boolean clickCounted = false;
        /**
         * Gate that lets endExec launch at most once per arming; startApp and onResume set it,
         * endExec clears it.
         */
        public boolean openApp = true;

        @Override
        public void onAdClick(Ads_TongjiData var) {
            if (mContext == null) {
                return;
            }
            // A click counts only if it comes more than 1 s after the previous one and no click
            // has been counted yet; lastClickTime starts at 0, so the first click passes.
            if (System.currentTimeMillis() - (lastClickTime) > 1000L && !clickCounted) {
                this.adClicked = true;
                clickCounted = true;
            }
            lastClickTime = System.currentTimeMillis();
        }

        /**
         * An ad error still launches the pending app through endExec.
         */
        @Override
        public void onError(Ads_TongjiData var, String pack, int code) {
            if (mContext == null) {
                return;
            }
            android.util.Log.e(TAG, "errorMessage:" + pack + "    errorCode:" + code);
            endExec();
        }

        @Override
        public void onAdLoaded(ViewGroup adView, Ads_TongjiData var) {
        }

        @Override
        public void onAdDismissed() {
            if (mContext == null) {
                return;
            }
            // shown: SplashAdManager.isTimeOk and the home screen's checkSplashTime count from now
            long now = System.currentTimeMillis();
            mContext.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS).edit()
                    .putLong(InitFactory.getPref("sl", splashPostion) + "lasttime", now)
                    .putLong("shortcut_splash_lasttime", now).apply();
            // The launch follows the time record, so the next splash check already sees this
            // showing.
            endExec();
        }

        @Override
        public void onGetStatusCode(int statusCode, int from, String response) {
        }


        /**
         * Synchronized with the openApp check, so concurrent ad callbacks launch the app only
         * once.
         */
        public void endExec() {
            synchronized (this) {
                Log.d(TAG, "endExec: openApp = " + openApp);
                // adClicked is cleared together with openApp so a later pause is not taken for an
                // ad visit.
                if (openApp) {
                    openApp = false;
                    this.adClicked = false;
                    startGameNew(appInfo);
                }
            }
        }

        /**
         * Empty hook; onDestroy and onResume still call it.
         */
        public void onSplashDone() {
        }

    }


    /**
     * Empty body, so onClickCallback's shortcut branch shows nothing and does not launch the app.
     */
    public void showAddShortcutDialog(AppInfo a, boolean isAppToList) {
    }

    /**
     * Public entry with delay = true, so an unloaded platform causes a 2500 ms retry instead of an
     * immediate install.
     */
    final void addApp(String pkg, Context context) {
        addApp(pkg, context, true);
    }

    /**
     * Installs a package into the space on the IO pool, holding a wake lock, then posts
     * ANIM_CALLBACK with the result. A second call while an install is running returns at once.
     */
    private void addApp(final String pkg, final Context context, boolean delay) {
        Log.d(TAG, "addApp: " + pkg + " ，" + delay + ", " + mAdding);
        boolean isPtLoaded = GameHelper.isPtLoaded();
        // A deferred add replaces any earlier pending one, so only the latest package is retried.
        if (delay && !isPtLoaded) {
            mHandler.removeMessages(MSG_DELAY_ADD);
            Message msg = mHandler.obtainMessage(MSG_DELAY_ADD);
            msg.obj = pkg;
            mHandler.sendMessageDelayed(msg, 2500L);
            return;
        }

        // The static guard is checked only after the deferral, so a deferred request does not
        // block others.
        if (mAdding) {
            return;
        }
        mAdding = true;

        // The progress dialog stays open until ANIM_CALLBACK cancels it.
        ProgressDialogUtil.getInstance().startProgress(context);

        final AppListManager mPtApk = AppListManager.getInstance();
        mPtApk.initContext(context);

        Map<String, Object> params = new HashMap<>();
        params.put("appname", pkg);
        params.put("vip", VipManager.getInstance().getVipType(context));
        AppsTracker.trackEvent(context, "add_app", params);

        final long start = System.currentTimeMillis();
        Runnable addRunnable = new Runnable() {

            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // A lock left over in the static field is released before a new one is
                    // acquired.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AppShortcutGridAdapter");
                    mWakeLock.acquire();
                    StatisticFlag.recordFirstAddStart(context);
                    PlatSdk.getInstance().setPendingAdd(true);
                    StatisticsTracker.setSource(2);
                    StatisticsTracker.setCurrentPage(pkg);
                    // A null detail counts as failure; an exception also leaves isSuccess false
                    // and still reaches the cleanup below.
                    AppDetail detail = mPtApk.installPackage(pkg);
                    isSuccess = detail != null;
                    if (isSuccess) {
                        GameHelper.getIntance().addLoginSdkDefault(context, pkg);
                        // The default setup runs only after a successful install. Blocked packages
                        // are pre-started with the path of the installed copy.
                        if (GameHelper.getIntance().checkAvailable(pkg, context)) {
                            GameHelper.getIntance().addGameDefault(context);
                        }
                        if (AppListManager.isBlockedPackage(pkg, context)) {
                            PlatSdk.getInstance().startAppByName(context, detail.savePath, pkg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The wake lock is released whether the install succeeded, failed or threw.
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }

                // Replaces any earlier pending result, so only the latest install's outcome
                // reaches the handler.
                mHandler.removeMessages(ANIM_CALLBACK);
                Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
                Bundle data = new Bundle();
                // arg1 carries the outcome as 0 for success and 1 for failure, read by
                // ANIM_CALLBACK.
                data.putInt("arg1", isSuccess ? 0 : 1);
                data.putInt("arg2", mDestroyed && GameHelper.isEnabled() ? 1 : 0);
                data.putString("pkg", pkg);
                msg.setData(data);
                long end = System.currentTimeMillis();
                // Fast installs are held back so the animation runs. Example: 300 ms of work gives
                // a further 1000 ms delay, 1500 ms gives none.
                long duration = end - start > 1000 ? 0 : 1000;
                mHandler.sendMessageDelayed(msg, duration);
                // The guard is cleared only after the result is posted, so a new add cannot start
                // before this one is reported.
                mAdding = false;
            }
        };

        ThreadPoolRecycler.executeIo(addRunnable);
    }

    /**
     * Adds a desktop shortcut unless one with the same name already exists. The name gets a clone
     * suffix when cid is 0 and the matching "mate" string exists.
     */
    final void addShortCut(AppInfo appInfo) {
        Log.d(TAG, "addShortCut enter");
        Activity mActivity = (Activity) mContext;
        String package_Name = mActivity.getPackageName();
        Resources resources = mContext.getResources();
        // The resource name is "mate" for uid 0 and "mate" + (uid + 1) otherwise, e.g. uid 1 looks
        // up "mate2".
        int mateNum = resources.getIdentifier("mate" + (appInfo.getUid() > 0 ? appInfo.getUid() + 1 : ""),
                "string", package_Name);
        String mateStr = "";
        boolean fromShortCut = appInfo.cid == 0;
        if (fromShortCut && mateNum != 0) {
            mateStr = mContext.getResources().getString(mateNum);
        }
        String appName = appInfo.getAppName();
        // A status of 0 means the shortcut exists, which shows a toast and stops.
        int uid = GameHelper.getShortcutStatus(mContext, appName + mateStr);
        // 判断快捷是否被添加过
        if (uid == 0) {
            int toastId = mActivity.getResources().getIdentifier("shortcut_exists", "string", package_Name);
            Toast.makeText(mContext, mActivity.getResources().getString(toastId), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any failure while adding the shortcut is ignored without a message.
        try {
            GameHelper a = GameHelper.getIntance();
            a.init(mContext);
            a.addShortCut(appInfo);
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether to play the launch window animation: arm64 apps animate unless they can
     * start from the fragment, others animate when their process is not running or the splash time
     * check passes. A 100000 ms stop timer follows each animation.
     */
    final void checkAnimation(AppInfo a, int pos, View clickView) {
        boolean animArrive = a.isArm64();
        boolean needAnim;
        if (animArrive) {
            boolean running64 = Arm64Utils.canStartFromFragment(mContext, a.getAppPackageName(), a.getUid());
            Log.d(TAG, "running_64 = " + running64);
            needAnim = !running64;
        } else {
            boolean running = PlatSdk.getInstance().isProcessRunning(a.getAppPackageName());
            boolean timeIsOk = SplashAdManager.isTimeOk(InitFactory.getPref("sl", pos), mContext, running);
            // Example: not running gives true; running but with the splash interval elapsed also
            // gives true; running within the interval gives false.
            needAnim = !running || timeIsOk;
            Log.d(TAG, "running = " + running + " timeIsOk = " + timeIsOk);
        }
        Log.d(TAG, "clickSure: arm64 = " + animArrive + " needAnim = " + needAnim);
        if (needAnim) {
            LaunchWindowAnimation.getInstance().setAppInfo(a).setKeepDialog(true).setSourceView(clickView).startAppAnimation(mContext);
            mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, 100000L);
        }
    }

    /**
     * The lock state is read at tap time and handed to ConfirmCallback along with the app, view
     * and position.
     */
    final void nextStartApp(final View clickView, final boolean animArrive, final AppInfo app, final int pos) {
        Arm64Utils arm64Utils = Arm64Utils.getInstance();
        // The animation and launch run in AppCheckCallback once the update check (checkNeedUpdate)
        // and the app check let them.
        arm64Utils.checkNeedUpdate(mContext, animArrive, new ConfirmCallback(this, AnimationLock.locked, app, clickView, pos));
    }

    /**
     * Ends the last-use animation as if an install had succeeded, but only while that animation is
     * flagged.
     */
    public void stopRecAnim() {
        Log.d(TAG, "Appshortcut 结束动画 stopRecAnim");
        if (!iconAnimation.getAnimLastUseItem()) {
            return;
        }
        // Clearing the installing flag first may post MSG_START_LAST_APP or stop the animation,
        // before ANIM_CALLBACK runs.
        setInstallingLastUseItem(false);
        mHandler.removeMessages(ANIM_CALLBACK);
        Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
        Bundle data = new Bundle();
        // Reports success with no package, so the auto-start check in ANIM_CALLBACK receives null.
        data.putInt("arg1", 0);
        data.putInt("arg2", mDestroyed && GameHelper.isEnabled() ? 1 : 0);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Suffix appended to the package name to form the broadcast action that ends delete mode.
     */
    public static final String DELE_ACTION = ".action.dele";
    /**
     * Registered in the constructor; on the delete action it leaves delete mode, tells a
     * ResultListener host and redraws.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver could be registered with other
            // filters elsewhere.
            if ((mContext.getPackageName()+DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
                if (mContext instanceof ResultListener) {
                    ((ResultListener) mContext).onResult(false);
                }
                notifyDataSetChanged();
            }
        }
    };




}
