/*
 * Launch screen that records first-run data, assigns a display style, sends statistics and launch
 * tracking, then starts the main activity named in the component and finishes. onCreate loads the
 * "hello" preferences and the guide flag, runs setupAbTest, then initStart, which takes one of two
 * paths on the nav flag, and last starts a background whitelist fetch if none is held. Background
 * work runs through ThreadPoolRecycler, and the Handler field only posts the delayed assistant
 * steps. setupAbTest can run twice per launch, so it relies on the saved defDisplayStyle, and
 * uploadNewUserStats on the FIRST_SENT flag, to avoid repeating work.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import old.com.crashlog.AppListManager;
import old.com.excelliance.staticslio.StatisticsManager;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    /**
     * Loaded from guide_viewed; it gates first-run setup and style assignment.
     */
    private boolean mGuided = false;
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Written from the IO thread by getWhiteList.
     */
    private String mWhiteList;
    /**
     * Set by the delayed transitional launch so onStop finishes this activity once it is hidden.
     */
    private boolean mLaunched;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private interface ResultCallback {
        void onResult(String data);
    }

    /**
     * Fetches and calls back on the same IO thread, so a callback touching views must switch to
     * the main thread itself.
     */
    private void getWhiteList(final ResultCallback callback) {
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                mWhiteList = fetchWhiteList(mContext);
                if (callback != null) {
                    callback.onResult(mWhiteList);
                }
            }
        });
    }

    //初始化程序相关
    private void initStart() {
        Log.d("StartActivity", "initStart: ");
        boolean mIsNav = mPreferences.getBoolean("nav", false);
        Log.d("StartActivity", "mIsNav=" + mIsNav );
        //不是导航发出的intent
        if (!mIsNav) {
            // 判断是否为新用户
            mPreferences.edit().putInt("new_user_version", GameHelper.getAppVersionCode(mContext)).commit();
            // new_user_version was just rewritten with the current version code; AdInterceptor
            // compares that key against 410.
            StatisticFlag.recordFirstIn(mContext);

            boolean checkNewUser = CommonDataUtil.isNewUser(mContext, 0);
            Log.d("StartActivity", "initStart: newUser = " + checkNewUser);
            if (checkNewUser) {
                Bundle ret = AssistantHelper.uninstallApp(mContext);
                Log.d("StartActivity", "initStart: " + ret);
                // A null result triggers a retry: after 200ms the assistant is pre-started, and
                // after 200ms more uninstallApp runs again, its result unchecked.
                if (ret == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AssistantHelper.preStartAssistant(mContext);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AssistantHelper.uninstallApp(mContext);
                                }
                            }, 200);
                        }
                    }, 200);
                }
            }

            if (!mGuided) {
                //如果新用户引导没有显示
                mPreferences.edit().putBoolean("new_usr", true).commit();//新用户标记

                // AdInterceptor's same-day check reads this time back under the same file and key
                // names.
                mPreferences.edit().putLong("new_usr_time", System.currentTimeMillis()).commit();
                setupAbTest();
                RecommendListUtil rm = RecommendListUtil.getInstance();
                rm.fetchHotPackages(mContext, true);
                ObbUtil.getInstance().getObbListIfNeeded(mContext);
            }
            trackLaunch();
            // Styles C and D show a transitional screen first; other styles open the main screen
            // at once.
            showTransitional();
        } else {
            //判断厂商是否发生变化
            int ptype = Integer.parseInt(GameHelper.getIntance().getPlatform(mContext));
            int mode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mode = Context.MODE_MULTI_PROCESS;
            }
            SharedPreferences info = getSharedPreferences("extractInfo", mode);
            SharedPreferences mPrefs = getSharedPreferences("platform", mode);
            int type = mPrefs.getInt("ptype", -1);
            // Caches reset when no type was ever stored (-1) or a positive stored type differs;
            // stored 2 with current 3 resets and stores 3, while stored 0 with current 3 only
            // stores 3.
            if (type == -1 || (type > 0 && ptype != type)) {
                // Clearing mGuided makes setupAbTest below treat the user as unguided, and the
                // removals drop the guide flag and cached app lists.
                mGuided = false;
                mPreferences.edit().remove("guide_viewed").commit();
                info.edit().remove("gameCenterFirstStart").commit();
                SharedPreferences appsConfig = getSharedPreferences("appsConfig", mode);
                appsConfig.edit().remove("app_list").commit();
                appsConfig.edit().remove("rminfo").commit();
            }
            if (type < 0 || ptype != type) {
                mPrefs.edit().putInt("ptype", ptype).commit();
            }
            //启动
            setupAbTest();
            launchMain();

            // This path finishes right after starting the main activity, with no transitional
            // screen.
            finishSelf(643);
            trackLaunch();
        }
    }

    private void setupAbTest() {
        //initabtest
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = MODE_MULTI_PROCESS;
        }
        SharedPreferences globalConfig = getSharedPreferences("global_config", mode);
        int defStyle = -1;
        int defStyleFromShared = globalConfig.getInt("defDisplayStyle", defStyle);
        defStyle = defStyleFromShared;
        Log.d("StartActivity", "setABTest: true mGuided = " + mGuided + " defDisplayStyle:" + defStyle);
        // Only a missing style (-1) leads to assignment, and only an unguided user gets one
        // picked; a guided user with no style saves the group for -1.
        if (defStyle == -1) {
            if (!mGuided) {//如果没有查看过新用户引导界面
                // 103 is the fallback for an empty groupTable and is not saved, so a later run
                // picks again.
                defStyle = 103;
                if (GlobalConfig.groupTable.length != 0) {
                    // Picks a row uniformly: with 3 rows, nextInt(3000) gives 0..2999 and dividing
                    // by 1000 gives 0, 1 or 2; the style is that row's first column.
                    int combinationId = new Random().nextInt(GlobalConfig.groupTable.length * 1000) / 1000;
                    defStyle = Integer.parseInt(GlobalConfig.groupTable[combinationId][0]);
                    Log.d("StartActivity", "defDisplayStyle:" + defStyle);
                    globalConfig.edit().putInt("defDisplayStyle", defStyle).commit();//保存到本地
                }
            }
            // Runs whenever the style was missing at entry, including the unsaved fallback case.
            globalConfig.edit().putString("abTestType", GlobalConfig.getGroup(defStyle)).commit();//保存到本地
            uploadNewUserStats(this, GlobalConfig.getGroup(defStyle));
        }


    }

    private void launchMain() {
        Intent intent = new Intent();
        Logger2.logDebug("StartActivity", "startActivity ---> main2222");
        // Opens the main activity by explicit component in this package, passing no extras.
        intent.setComponent(new ComponentName(getPackageName(), "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka"));
        startActivity(intent);
    }

    public String fetchWhiteList(Context proxyContext) {
        GameHelper mGameUtilBuild = GameHelper.getIntance();
        mGameUtilBuild.init(proxyContext);
        StringBuilder urlBuilder = new StringBuilder(ApiUrls.apkWhiteListUrl);
        urlBuilder.append("?vc=" + GameHelper.getAppVersionCode(proxyContext))
                .append("&vn=" + GameHelper.getVersionName(proxyContext))
                .append("&chid=" + mGameUtilBuild.getMainChannel())
                .append("&subchid=" + mGameUtilBuild.getSubChannel())
                .append("&imei=" + mGameUtilBuild.getImei(proxyContext))
                .append("&imsi=" + mGameUtilBuild.getImsi(proxyContext))
                .append("&pkg=" + proxyContext.getPackageName())
                .append("&api=" + mGameUtilBuild.getSdkVersion())
                .append("&release=" + mGameUtilBuild.getAndroidVersion())
                .append("&brand=" + mGameUtilBuild.getBrand())
                .append("&manufacturer=" + mGameUtilBuild.getManufacturer())
                .append("&model=" + mGameUtilBuild.getModel());
        String url = urlBuilder.toString();

        Log.d("StartActivity", "pullWhiteListInfoFromServer: " + url);
        String result = AppListManager.httpRequest(url, false, 30000, 30000);
        Logger2.logDebug("StartActivity", "pullWhiteListInfoFromServer: " + result);
        // Only a non-empty response with code 1 counts: its data array is joined into one string,
        // sent by intent to a service for storing, and returned. Any other response or a parse
        // error gives null.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jobj = new JSONObject(result);
                int code = jobj.optInt("code");
                if (code == 1) {
                    JSONArray json = jobj.optJSONArray("data");
                    String data = CommonDataUtil.joinJsonArray(json);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(proxyContext, "old.com.excelliance.kxqp.SmtServService"));
                    intent.setAction(proxyContext.getPackageName() + ".action.write.info.sp");
                    intent.putExtra("type", "b64_white_list");
                    intent.putExtra("whitelist", data);
                    proxyContext.startService(intent);
                    return data;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //关闭自身
    public void finishSelf(int line) {
        // The line argument is only logged to tell callers apart; the isFinishing check makes a
        // repeat call, such as from onStop, do nothing.
        Logger2.logDebug("StartActivity", "finishSelf: line = " + line + " isFinishing = " + isFinishing());
        if (!isFinishing()) {
            finish();
        }
    }

    public void uploadNewUserStats(final Context context, final String jsonString) {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        final SharedPreferences pref = context.getSharedPreferences("UPLOADTIME", mode);
        // A one-element array lets the anonymous Runnable both read and change the flag, since
        // captured locals must be final.
        final boolean[] checkSent = {pref.getBoolean("FIRST_SENT", false)};
        Log.d("StartActivity", "onPost   jsonString: newUserStatistic checkSent: " + checkSent[0]);
        if (!checkSent[0]) {
            Runnable newUserStatistic = new Runnable() {
                @Override
                public void run() {
                    StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
                    // Re-read on the worker thread, since a run queued earlier may already have
                    // sent the stats.
                    checkSent[0] = pref.getBoolean("FIRST_SENT", false);
                    Log.d("StartActivity", "onPost   jsonString: newUserStatistic run: " + checkSent[0] + ", " + statisticsManager);
                    if (statisticsManager != null && !checkSent[0]) {
                        // The flags argument is 1<<4 | 1<<1 | 1 = 19. A failed upload stores
                        // nothing, so the next call tries again.
                        checkSent[0] = statisticsManager.upLoadBasicInfoStaticDataSyncImmediate(
                                "105", "200",
                                1 << 4 | 1 << 1 | 1, false,
                                jsonString, true);
                        Log.d("StartActivity", "onPost   jsonString: newUserStatistic checkSent = " + checkSent[0]);
                        if (checkSent[0]) {
                            // Keeps an existing UPDATA_TIME and writes the current time only when
                            // none was stored.
                            Long updateTimeSave = pref.getLong("UPDATA_TIME",
                                    System.currentTimeMillis());
                            pref.edit().putLong("UPDATA_TIME",
                                    updateTimeSave).commit();
                            pref.edit().putBoolean("FIRST_SENT",
                                    true).commit();
                        }
                    }
                }
            };
            ThreadPoolRecycler.executeStatistic(newUserStatistic);
        }
    }

    public boolean isAppRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // Matches only a process named exactly as the package; a process named with a suffix after
        // the package name does not count.
        if (runningProcesses == null || runningProcesses.isEmpty()) return false;
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process != null) {
                if (process.processName.equals(getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    //跟踪启动
    public void trackLaunch() {
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                if (isAppRunning()) {
                    AppsTracker.trackEvent(mContext, "hot_launch", null );
                } else {
                    AppsTracker.trackEvent(mContext, "cold_launch", null);
                }
            }
        });
    }

    /**
     * 显示转场界面
     */
    public void showTransitional() {
        // Shows the transitional layout for one second, then opens the main screen and finishes.
        // Other styles open the main screen and finish at once.
        if(GlobalConfig.isStyleTypeC(mContext) || GlobalConfig.isStyleTypeD(mContext)) {
            setContentView(ResourceUtil.getLayoutId(this, "activity_transitional"));
            // The delayed task runs through ThreadPoolRecycler, and setting mLaunched lets onStop
            // call finishSelf too.
            ThreadPoolRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //启动主界面
                    Intent intent = new Intent();
                    Logger2.logDebug("StartActivity", "startActivity ---> main11");
                    intent.setComponent(new ComponentName(getPackageName(),
                            "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka"));
                    startActivity(intent);
                    mLaunched = true;
                    finishSelf(595);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        } else {
            launchMain();
            finishSelf(348);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        mPreferences = getSharedPreferences("hello", mode);
        mGuided = mPreferences.getBoolean("guide_viewed", false);
        // Runs before initStart with the guide flag just read, so a style exists before either
        // path runs.
        setupAbTest();
        StatisticsBuilder.create().newBean().withDescription("启动双开(从桌面图标进入)")
                .withPriKey1(1000).withPriKey2(1).withIntKey0().uploadImmediate(mContext);
        initStart();
        // Started without a callback, so the result lands only in mWhiteList and the service
        // intent.
        if(!Arm64Utils.hasWhiteList(this)) {
            getWhiteList(null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("StartActivity", "onDestroy: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("StartActivity", "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag first means onStop finishes once per delayed launch.
        if (mLaunched) {
            mLaunched = false;
            finishSelf(3110);
        }
    }
}
