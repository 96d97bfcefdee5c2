/*
 * Hosts the main game-center screen. onCreate settles first-start and old resource-directory
 * settings in the extractInfo prefs, installs BaseFragment and queues delayed work on a
 * MainHandler; that work deletes a temp lock, starts CrashLogService and builds a cached app list.
 * Virtual-environment start-up runs through checkPluginsAndLoad, onResume and PtInitThread, keyed
 * on GameHelper.isPtLoaded, while vmInitPending and the appsChecked pref keep that work from being
 * queued twice. An idle handler binds SmtServService when it is not running and onDestroy unbinds
 * it. onDestroy may also kill processes according to bits stored in update_info.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hwtool.sdk.ads.ADMgr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import old.com.excelliance.staticslio.StatisticsManager;
import old.com.platform.game.GameHelper;
import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;
import old.com.crashlog.RemoteService;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.core.addgame.vip.VipManager;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements ResultListener {
    /**
     * Created lazily by getMainFragment; onBackPressed and the fragment transaction in onCreate
     * expect it to be set before they run.
     */
    public BaseFragment mainFragment;
    /**
     * Set in onResume before MSG_PT_INIT is posted and cleared at the end of PtInitThread.run, so
     * repeated resumes queue only one init thread while one is pending.
     */
    boolean vmInitPending = false;
    /**
     * Static copy of gameCenterFirstStart read in onCreate; it also picks the MSG_DELETE_TEMP mode
     * and decides whether onRequestPermissionsResult writes the first-start prefs.
     */
    public static boolean mFirstStart;
    /**
     * Guard for cacheLocalApps: set inside the synchronized block and cleared either there (cache
     * already exists) or by the worker thread when it finishes.
     */
    public static boolean cacheRunning;
    /** Set through onResult; makes the back key broadcast the delete action instead of leaving */
    public static boolean exitOnBack;
    /**
     * The extractInfo prefs, assigned in onCreate; MainHandler, AppCheckThread and PtInitThread
     * read and write appsChecked through it.
     */
    SharedPreferences prefs;
    /**
     * This activity itself, assigned first thing in onCreate so later code and helper threads can
     * use it.
     */
    Context context;
    /**
     * Static, so the connection and service stub outlive a single activity instance; binding goes
     * through the application context.
     */
    private static RemoteService smtService;
    private static ServiceConnection smtConnection;
    /**
     * Registered in onCreate and run once the main looper has nothing left to do; returning false
     * removes it after that first call.
     */
    MessageQueue.IdleHandler idleHandler = new  MessageQueue.IdleHandler() {

        @Override
        public boolean queueIdle() {
            boolean running = isSmtServiceRunning();
            Log.d("MainActivity", "SmtServService queueIdle: " + running);
            if (!running) {
                bindSmtService();
            }
            return false;
        }
    };
    /**
     * Built on the thread that creates the activity (the main thread); onDestroy clears all its
     * pending messages and callbacks.
     */
    Handler handler = new MainHandler(this);

    /** Reports device memory and storage information */
    private void reportMemoryInfo(final Context context) {
        // Runs on the IO pool so the ActivityManager and StatFs queries stay off the main thread.
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                try {
                    long totalRam = 0;
                    long availRam = 0;
                    JSONObject extra = new JSONObject();
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    manager.getMemoryInfo(memoryInfo);
                    // totalMem only exists from API 16, so older devices divide
                    // GameHelper.getMemTotal by 1024 instead of by 1024*1024.
                    if (Build.VERSION.SDK_INT >= 16) {
                        totalRam = memoryInfo.totalMem/(1024*1024);
                    } else {
                        totalRam = GameHelper.getMemTotal()/1024;
                    }
                    // Bytes to MiB, e.g. 4,294,967,296 available bytes become 4096.
                    availRam = memoryInfo.availMem/(1024*1024);
                    extra.put("totalRam", totalRam);
                    extra.put("availRam", availRam);
                    // Storage keys are added only when external storage is available; otherwise
                    // the upload carries just the two RAM values.
                    if (GlobalConfig.isExternalStorageAvailable(context)) {
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        long totalRom = 0;
                        long availRom = 0;
                        StatFs sf = new StatFs(sdcardDir.getPath());
                        long blockSize = sf.getBlockSize();
                        long blockCount = sf.getBlockCount();
                        long availCount = sf.getAvailableBlocks();
                        // Block size times block count gives bytes, e.g. 4096 × 2,621,440 =
                        // 10,737,418,240 bytes, which becomes 10240 MiB.
                        totalRom = blockSize*blockCount/(1024*1024);
                        availRom = blockSize*availCount/(1024*1024);
                        extra.put("totalRom", totalRom);
                        extra.put("availRom", availRom);
                    }
                    // The JSON text goes into stringKey1 and is uploaded at once; any exception
                    // above is only printed and nothing is sent.
                    StatisticsBuilder.create().newBean()
                            .withDescription("存储")
                            .withPriKey1(32000)
                            .withStringKey1(extra.toString())
                            .uploadImmediate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 检查是否已有游戏插件目录，没有时在虚拟环境加载后发送命令，否则稍后重试
     */
    final void checkPluginsAndLoad(boolean checkPlugin) {
        try {
            // With checkPlugin true, any subdirectory under the private gameplugins folder counts
            // as a plugin and the method does nothing more; the retry path from
            // MSG_KILL_ALL_PROCESS passes false and skips the scan.
            boolean hasPlugin = false;
            if (checkPlugin) {
                File pathDir = new File("/data/data/"+context.getPackageName()+"/gameplugins");
                if (pathDir.exists()) {
                    File[] files = pathDir.listFiles();
                    // listFiles returns null on an I/O error or when the path is not a directory;
                    // that case is treated as having no plugin.
                    if (files != null) {
                        for (File f : files) {
                            if (f.isDirectory()) {
                                hasPlugin = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!hasPlugin) {
                boolean ptLoaded = GameHelper.isPtLoaded();
                // When the environment is loaded, command (0, 1) is sent and a negative result is
                // only logged. Otherwise MSG_KILL_ALL_PROCESS calls this method again with false
                // after 500 ms, so it keeps polling every 500 ms until isPtLoaded returns true.
                if (ptLoaded) {
                    int ret = BroadcastHelper.getInstance().sendCommand(0, 1);
                    if (ret < 0) {
                        Log.d("MainActivity", "ret = " + ret);
                    }
                } else {
                    Message message = handler.obtainMessage(MainHandler.MSG_KILL_ALL_PROCESS);
                    handler.sendMessageDelayed(message, 500L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSmtServiceRunning() {
        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through at most 400 running services and returns true only when a class name
        // matches exactly.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(400);
        if (null != serviceList) {
            int len = serviceList.size();
            Log.d("MainActivity", "serviceList size = " + len);
            for (int i = 0; i < len; i++) {
                Log.d("MainActivity", "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName());
                if ("old.com.excelliance.kxqp.SmtServService".equals(serviceList.get(i).service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * guide_viewed is written only while it is still false, but nav is set true on every call;
     * getMainFragment calls this each time.
     */
    private void markGuideViewed() {
        SharedPreferences prefs = getSharedPreferences("hello", 0);
        boolean viewed = prefs.getBoolean("guide_viewed", false);
        if (!viewed) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("guide_viewed", true);
            edit.commit();
        }
        prefs.edit().putBoolean("nav", true).commit();
    }

    private void bindSmtService() {
        // Binding is skipped only when bg_running has been stored as false; a missing key defaults
        // to true.
        SharedPreferences sp = getSharedPreferences("gameCenter_setting", Context.MODE_PRIVATE);
        boolean bgRunning = sp.getBoolean("bg_running", true);
        if (!bgRunning) {
            return;
        }
        // The connection object is created once and kept in the static field, so later binds reuse
        // it; onServiceConnected converts the binder into the RemoteService stub.
        if (smtConnection == null) {
            smtConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    smtService = RemoteService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    smtService = null;
                }
            };
        }
        Intent intent = new Intent("com.excelliance.kxqp.action.SmtServService");
        intent.setComponent(new ComponentName(this.getPackageName(), "old.com.excelliance.kxqp.SmtServService"));
        // BIND_AUTO_CREATE creates the service if it is not running; the application context keeps
        // the binding from being tied to this activity.
        getApplicationContext().bindService(intent, smtConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindSmtService() {
        // Unbinds only after onServiceConnected has delivered smtService; both statics are then
        // cleared so the next bind builds a fresh connection.
        if (smtConnection != null && smtService != null) {
            getApplicationContext().unbindService(smtConnection);
            smtConnection = null;
            smtService = null;
        }
    }
    /**
     * 缓存本地应用及图标
     */
    final void cacheLocalApps() {
        // 防止并发冲突
        synchronized (MainActivity.this) {
            Log.d("MainActivity", "cacheLocalApps: start");
            // The lock on the activity together with this flag lets only one build run at a time;
            // the worker thread clears the flag without taking the lock.
            if (cacheRunning) {
                return;
            }
            cacheRunning = true;
            AppListManager gameResManager = AppListManager.getInstance();
            gameResManager.initContext(context);
            final String configPath = gameResManager.getGameResRoot()
                    + "game_res/3rd/config/cache_list.config";
            final File cacheFile = new File(configPath);
            // An existing cache file is never rebuilt here, so a stale list stays until the file
            // is removed elsewhere.
            if (cacheFile.exists()) {
                cacheRunning = false;
                return;
            }
            ThreadPoolRecycler.executeIo(new Runnable() {
                @Override
                public void run() {
                    // Everything below runs on the IO pool; a failing app query leaves apps null,
                    // which gives an empty listpack and no file.
                    cacheFile.getParentFile().mkdirs();
                    PackageManager pm = getPackageManager();
                    List<ApplicationInfo> apps = null;
                    try {
                        apps = AppListUtils.getInstalledAppInfos(context);
                    } catch (Exception e) {
                    }
                    int appCount = 0;
                    if (apps != null) {
                        appCount = apps.size();
                    }
                    StringBuilder sb = new StringBuilder();
                    String openTag = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                    sb.append(openTag);
                    String listpackAttr = " ver=\"" + "1.0" + "\"";
                    sb.append("<listpack" + listpackAttr + ">");
                    boolean widgetGenerated = false;
                    for (int i = 0; i < appCount; i++) {
                        try {
                            ApplicationInfo applicationInfo = null;
                            if (apps != null && apps.size() > 0) {
                                applicationInfo = apps.get(i);
                            }
                            // Only packages with a launch intent are written; an exception for one
                            // package skips just that entry.
                            Intent launchIntent = pm.getLaunchIntentForPackage(applicationInfo.packageName);
                            if (launchIntent != null) {
                                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
                                String glib = packageInfo.packageName;
                                String gver = packageInfo.versionName;
                                int code = packageInfo.versionCode;
                                String gname = applicationInfo.loadLabel(pm).toString();
                                Drawable dra = packageInfo.applicationInfo.loadIcon(pm);
                                // Each icon is saved as a PNG named after the package under the
                                // base path's game_res/3rd/icon folder, and its path is stored in
                                // ppath.
                                String ppath = getBasePath() + "game_res/" + "3rd/icon/"
                                        + glib + ".png";
                                Bitmap bmp = GameHelper.drawableToBitmap(dra);
                                GameHelper.saveBitmap(bmp, ppath);
                                String flag = applicationInfo.flags + "";
                                sb.append("<glist" + " glib=\"" + glib + "\" ");
                                sb.append("gver=\"" + code + "\" ");
                                sb.append("gvname=\"" + gver + "\" ");
                                // A label that already contains "&amp;" keeps its ampersands;
                                // otherwise every "&" becomes "&amp;". Quotes and angle brackets
                                // are always escaped.
                                sb.append("gname=\"" + (gname.contains("&amp;")?gname:gname.replaceAll("&", "&amp;")).replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\" ");
                                sb.append("ppath=\"" + ppath + "\" ");
                                sb.append("flag=\"" + flag + "\" ");
                                sb.append("/>");
                                widgetGenerated = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    sb.append("</listpack>");
                    // If no app qualified, no file is written, so the next call scans the apps
                    // again.
                    if (widgetGenerated) {
                        //create a cache list file
                        String configFilePath = configPath;
                        // The list is written to a .tmp file and then renamed, so the exists check
                        // above never sees a half-written cache.
                        File file = new File(configFilePath + ".tmp");
                        try {
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                            } else {
                                file.delete();
                            }
                            file.createNewFile();
                            BufferedWriter bufferedWriter = null;
                            OutputStreamWriter writer = null;
                            OutputStream output = new FileOutputStream(file);
                            writer = new OutputStreamWriter(output, "UTF-8");
                            bufferedWriter = new BufferedWriter(writer);
                            final int perSize = 1024*4;
                            int copyInt = sb.length();
                            int start_index = 0, end_index = 0;
                            // Writes in 4096-char chunks: for 10,000 chars it writes 0–4096, then
                            // 4096–8192, then the last 1808 via substring(start_index), and
                            // copyInt reaches 0.
                            while (end_index < sb.length() && copyInt > 0) {
                                if (copyInt > perSize) {
                                    end_index = start_index + perSize;
                                    String subString = sb.substring(start_index, end_index);
                                    bufferedWriter.write(subString);
                                    copyInt = copyInt - perSize;
                                    start_index = end_index;
                                } else {
                                    end_index = end_index + copyInt;
                                    String subString = sb.substring(start_index);
                                    bufferedWriter.write(subString);
                                    copyInt = 0;
                                }
                            }
                            bufferedWriter.close();
                            File oldfile = new File(configFilePath + ".tmp");
                            oldfile.renameTo(new File(configFilePath));
                            Log.d("MainActivity", "cacheLocalApps: end");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on every path of the worker, including write failures, so a later
                    // call can try again.
                    cacheRunning = false;
                }
            });
        }
    }

    public void requestStoragePermission() {
        // Below API 23 the permission is granted at install, so nothing is requested; request code
        // 1 is handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternal = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternal != PackageManager.PERMISSION_GRANTED) {
                String[] storagePermissions = {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, storagePermissions, 1);
            }
        }
    }

    @Override
    public void onResult(boolean hasVideo) {
        exitOnBack = hasVideo;
    }

    public Fragment getMainFragment() {
        // 第一次打开主页面就认为用户看过引导页了，修改变量值
        markGuideViewed();

        // Created once and reused; the guide flags are still rewritten on every call.
        if (mainFragment == null) {
            mainFragment = new BaseFragment();
        }
        return mainFragment;
    }

    String getBasePath() {
        String PACKAGE_NAME = getPackageName();
        String basePath = "";
        String state = Environment.getExternalStorageState();
        // With external storage mounted the path is a hidden folder in its root, e.g.
        // "/storage/emulated/0/.abc/" for folder name abc; otherwise it is the app's private data
        // directory.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdDir = Environment.getExternalStorageDirectory().toString();
            String packageFolderName = AppListManager.getInstance().getPackageFolderName();
            basePath = sdDir + "/." + packageFolderName + "/";
        } else {
            basePath = "/data/data/" + PACKAGE_NAME + "/";
        }
        return basePath;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exceptions thrown during touch dispatch are printed and the event is reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The login helper sees every result first and stops further handling when it returns
        // true; request 1001 goes to ResultHandler, and anything else goes to super so fragments
        // still get their results.
        if(GoogleLoginUtil.getInstance(context).onActivityResult(requestCode, data)) {
            return;
        }
        if (requestCode == 1001) {
            ResultHandler.getInstance().handleResult(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume back; super is skipped while finishing, and any exception it
        // throws is swallowed.
        if (mainFragment.onBackPressed()) {
            return;
        }
        if(!isFinishing()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                // ignore the exception
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The result is only logged.
        boolean canConnect = PlatSdkHelper.canConnectAssistance(context);
        Log.d("MainActivity", "onCreate: connectAssistance = " +canConnect);
        // From version code 390, a key in GoogleList is removed once, and status_390 records that
        // so it never runs again.
        if (GameHelper.getAppVersionCode(context) >= 390) {
            SharedPreferences prefs = context.getSharedPreferences("GoogleList", 0);
            boolean status390 = prefs.getBoolean("status_390", false);
            Log.d("MainActivity", "onCreate: status = " + status390);
            if (!status390) {
                prefs.edit().remove("google_play_all").commit();
                prefs.edit().putBoolean("status_390", true).commit();
            }
        }
        GlobalConfig.init(this);
        // The layout is inflated by name through ResourceUtil rather than by a generated id.
        setContentView(ResourceUtil.inflateLayout(context, "ly_mainactivity"));
        //默认打开游戏插件
        checkPluginsAndLoad(true);
        // Below API 23 the storage permission counts as granted.
        boolean gotPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gotPermission = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        prefs = getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        mFirstStart = prefs.getBoolean("gameCenterFirstStart", true);
        if (mFirstStart) {
            // First-start prefs are marked done only when permission is already granted; otherwise
            // onRequestPermissionsResult writes the same four values after a grant. Both migration
            // flags become false, so a new install never migrates.
            if (gotPermission) {
                prefs.edit().putBoolean("gameCenterFirstStart", false).commit();
                prefs.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
                prefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
                prefs.edit().putBoolean("gameCenterCfg", false).commit();
            }
        } else {
            GameHelper util = GameHelper.getIntance();
            util.init(MainActivity.this);
            // A core pid of 0 or less is only logged.
            int rpid = util.getLbcorePid();
            if (rpid <= 0) {
                Log.d("MainActivity", "onCreate: not exists rpid");
            }
            // Both migration flags default to true, so installs that never stored them run each
            // migration once.
            boolean moveOldDir = prefs.getBoolean("gameCenterMoveOldDir", true);
            boolean moveCfg = prefs.getBoolean("gameCenterCfg", true);
            AppListManager gameResManager = AppListManager.getInstance();
            gameResManager.initContext(MainActivity.this);
            boolean isSdCardMounted = util.isSdCardMounted();
            // Without a mounted SD card neither flag is cleared, and the migrations are tried
            // again on the next launch.
            if (isSdCardMounted) {
                if (moveOldDir) {
                    // Move the old external .dygameres folder into the current resource root
                    String newPack = gameResManager.getPackageFolderName();
                    String oldPath = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
                    // The old folder is moved only when the current folder name is dygameres.apps
                    // and the old folder exists; stored absolute paths in app_list.config and
                    // upgrade_list.config are then rewritten to the new root.
                    if (newPack.equals("dygameres.apps") &&
                            !oldPath.endsWith(newPack) && new File(oldPath).exists()) {
                        util.moveDir(oldPath, gameResManager.getGameResRoot(), false);
                        //应用列表
                        String content = gameResManager.readAppListFile(gameResManager.getGameResRoot()
                                + "game_res/3rd/config/app_list.config");
                        if ((content != null) && content.contains(oldPath + "/")) {
                            content = content.replaceAll(oldPath + "/", gameResManager.getGameResRoot());
                            gameResManager.writeFileAsync(gameResManager.getGameResRoot()
                                    + "game_res/3rd/config/app_list.config", content);
                        }
                        content = gameResManager.readAppListFile(gameResManager.getGameResRoot()
                                + "game_res/3rd/config/upgrade_list.config");
                        if ((content != null) && content.contains(oldPath + "/")) {
                            content = content.replaceAll(oldPath + "/", gameResManager.getGameResRoot());
                            gameResManager.writeFileAsync(gameResManager.getGameResRoot()
                                    + "game_res/3rd/config/upgrade_list.config", content);
                        }
                    }
                    // Cleared whether or not anything was moved.
                    prefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
                }
                if (moveCfg) {
                    // Move the configuration from .dygameres.apps when the resource root has none yet
                    String gameResRoot = gameResManager.getGameResRoot();
                    String sxResRoot = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";
                    // The whole .dygameres.apps tree is moved only when the resource root lies
                    // elsewhere, the old tree has an app_list.config and the root has none yet.
                    if (!gameResRoot.startsWith(sxResRoot)) {
                        if (new File(sxResRoot + "/game_res/3rd/config/app_list.config").exists()) {
                            File sourceDir = new File(gameResRoot + "game_res/3rd/config/app_list.config");
                            if (!sourceDir.exists()) {
                                util.moveDir(sxResRoot, gameResRoot, true);
                            }
                        }
                    }
                    prefs.edit().putBoolean("gameCenterCfg", false).commit();
                }
            }
        }
        Fragment fragment = getMainFragment();
        String mainactivityString = "mainactivity";
        // The fragment container id is looked up by its name at runtime.
        int mainactivityResId = getResources().getIdentifier(mainactivityString, "id", getPackageName());
        getSupportFragmentManager().beginTransaction().replace(mainactivityResId, fragment).commit();

        // MainHandler runs this 1 s later: it deals with the temp lock, starts CrashLogService and
        // builds the app cache.
        Message msg = handler.obtainMessage(MainHandler.MSG_DELETE_TEMP);
        msg.arg1 = mFirstStart ? 0 : 1; // 1 when this is not the first start
        handler.sendMessageDelayed(msg, 1000L);

        // Checks for SmtServService once the main thread first goes idle, after setup has
        // finished.
        Looper.myQueue().addIdleHandler(idleHandler);
        // check apps
        boolean checked = prefs.getBoolean("appsChecked", false);
        // When the environment is not loaded yet, PtInitThread schedules the check after it
        // finishes initialising.
        if (!checked && GameHelper.isPtLoaded()) {
            handler.removeMessages(MainHandler.MSG_CHECK_APPS);
            handler.sendEmptyMessageDelayed(MainHandler.MSG_CHECK_APPS, 10);
        }
        requestStoragePermission();

        StatisticsBuilder.create().newBean().withDescription("打开主页面").withPriKey1(115000).withIntKey0().uploadImmediate(context);

        // When ObbUtil already reports checked, AddGameActivity3 is opened on top of this screen
        // right away.
        ObbUtil.getInstance().setEnabled(true);
        if (ObbUtil.getInstance().isChecked()) {
            Intent intent = new Intent(context, AddGameActivity3.class);
            startActivity(intent);
        }
        // Posted on the main handler, so onDestroy's removeCallbacksAndMessages drops it if the
        // activity closes within 2 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportMemoryInfo(context);
            }
        }, TimeUnit.SECONDS.toMillis(2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = getSharedPreferences("platform", Context.MODE_PRIVATE);
        // update_info
        String val = prefs.getString("update_info", "0");
        // The stored value must be a decimal integer string; the default "0" means no bit is set.
        int update_info = Integer.parseInt(val);
        // Bit 0x04 is cleared and stored first, then the core process is killed when its pid is
        // positive.
        if ((update_info & 0x04) != 0) {
            update_info &= ~0x04;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("update_info", String.valueOf(update_info));
            editor.commit();
            int pid = GameHelper.getIntance().getLbcorePid();
            if (pid > 0) { // kill process
                android.os.Process.killProcess(pid);
            }
        }
        // Bit 0x02 is cleared and then this process kills itself, so the unbind and message
        // cleanup below never run. Example: "6" is first stored as "2" with the core killed, then
        // as "0" before the self-kill.
        if ((update_info & 0x02) != 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String login_cache = String.valueOf(update_info & ~0x02);
            editor.putString("update_info", login_cache);
            editor.commit();
            final int pid = android.os.Process.myPid();

            android.os.Process.killProcess(pid);
        }
        unbindSmtService();
        handler.removeCallbacksAndMessages(null);
        ObbUtil.getInstance().setEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            // While exitOnBack is set, back broadcasts <package>.action.dele and consumes the key,
            // so onBackPressed is never reached.
            if (exitOnBack) {
                String name = getPackageName() + ".action.dele";
                Intent deleIntent = new Intent(name);
                sendBroadcast(deleIntent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Pending deletions are removed first, so a burst of new intents collapses into a single
        // lock deletion 1 s after the last one.
        handler.removeMessages(MainHandler.MSG_DELETE_TEMP3);
        Message msg = handler.obtainMessage(MainHandler.MSG_DELETE_TEMP3);
        msg.arg1 = 1;
        handler.sendMessageDelayed(msg, 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with PageTimer.markStart(1) in onResume to report how long page 1 was shown.
        PageTimer.reportDuration(context, 1);
        ADMgr.I();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("MainActivity", "onRequestPermissionsResult " + requestCode);
        if (requestCode == 1001) {
            ResultHandler.getInstance().handleResult(this);
        } else if (requestCode == 1) {
            // SD card permission control logic
            boolean denyed = false;
            for (int i = 0; i < permissions.length;i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (TextUtils.equals(permission, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        denyed = true;
                        break;
                    }
                    // Writes the first-start values onCreate skipped while permission was missing;
                    // mFirstStart itself stays true for the rest of this process.
                    if (mFirstStart) {
                        prefs.edit().putBoolean("gameCenterFirstStart", false).commit();
                        prefs.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
                        prefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
                        prefs.edit().putBoolean("gameCenterCfg", false).commit();
                        Log.d("MainActivity", "onRequestPermissionsResult: mFistStart = " + mFirstStart);
                        PlatSdk.refreshMaxUid(context);
                    }
                    break;
                }
            }
            if (denyed) {
                StatisticsBuilder.create().newBean()
                    .withDescription("主界面权限拒绝")
                    .withPriKey1(100000)
                    .withPriKey2(2)
                    .withIntKey0()
                    .uploadImmediate(context);
            } else {
                StatisticsBuilder.create().newBean()
                    .withDescription("主界面权限允许")
                    .withPriKey1(100000)
                    .withPriKey2(1)
                    .withIntKey0()
                    .uploadImmediate(context);
                SpUtil.put(context, "sundry_config", "first_guide_dialog", false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume: ");
        // Fetches the user id on the IO pool and, only when it is non-empty, adds the VIP type to
        // the common statistics info.
        ThreadPoolRecycler.executeIo(new Runnable() {
            @Override
            public void run() {
                StatisticsManager manager = null;
                AppListManager sgresManager = AppListManager.getInstance();
                sgresManager.initContext(context);
                String userId = sgresManager.getUserIdOrFetch();
                if (!TextUtils.isEmpty(userId)) {
                    manager = StatisticsManager.getInstance(context);
                    if (manager != null) {
                        int vipLevel = VipManager.getInstance().getVipType(context);
                        manager.putExtra_common_info("vipType", vipLevel);
                    }
                }
            }
        });
        PageTimer.markStart(1);
        // Runs at most one pending init; the 10 ms delay posts MSG_PT_INIT after this resume
        // instead of starting it inline.
        if(!GameHelper.isPtLoaded() && !vmInitPending) {
            vmInitPending = true;
            handler.removeMessages(MainHandler.MSG_PT_INIT);
            handler.sendEmptyMessageDelayed(MainHandler.MSG_PT_INIT, 10);
        }
        // After 2 s the login expiry check is handed to the IO pool, so it never runs on the main
        // thread.
        ThreadPoolRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolRecycler.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        LoginUtil.getInstance(context).checkExpire(MainActivity.this);
                    }
                });
            }
        }, TimeUnit.SECONDS.toMillis(2));
        ADMgr.I();
        Activity activity = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Returns while the fragment is not yet created; the animation is replayed on every focus
        // change, whether focus was gained or lost.
        if (mainFragment == null) {
            return;
        }
        mainFragment.playLastUseAnimation();
    }
}
