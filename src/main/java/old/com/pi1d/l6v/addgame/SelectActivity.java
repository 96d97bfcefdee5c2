/*
 * Shows a chooser for the package passed in the pkg extra: a tile for the installed app, a tile
 * for its copy, and a settings icon, each found by resource name and skipped when the resource is
 * absent. initViews fills the tiles from PackageManager and posts a delayed message that loads the
 * installed app list into apps. Tapping the original tile just closes the screen. Tapping the copy
 * looks up the package in apps and starts it through PlatSdk, while the settings icon sends a
 * show_fold intent. onNewIntent reruns initViews, so a reused instance refreshes for the new
 * package.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import old.com.crashlog.AppDetail;
import old.com.crashlog.AppListManager;
import old.com.crashlog.PlatSdk;

public class SelectActivity extends Activity {
    /**
     * Resource ids of the settings icon, the original tile and the copy tile, in that order, which
     * itemClick uses to tell taps apart; an entry stays 0 when its resource is missing.
     */
    private int[] viewIds = new int[3];
    private static String TAG = "SelectActivity";
    private String pkgName;
    private ImageView originIcon, cloneIcon, settingIcon;
    private TextView originName, cloneName;
    private View originLayout, cloneLayout;
    private static boolean launched = false;

    private Context context;
    /**
     * Filled by message 0 about 100 ms after each initViews call, so it is null until then and
     * findSelectedApp finds nothing.
     */
    List<AppDetail> apps;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 loads the app list; message 1 drops the fullscreen flag and rebuilds the
            // views.
            switch (msg.what) {
                case 0:
                    AppListManager mAppListManager = AppListManager.getInstance();
                    mAppListManager.initContext(context);
                    apps = mAppListManager.getInstalledAppList(false);
                    if (apps != null) {
                        apps.size();
                    }
                    break;
                case 1:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    initViews();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = SelectActivity.this;
        pkgName = getIntent().getStringExtra("pkg");

        String packageName = context.getPackageName();
        int layout = getResources().getIdentifier("select_activity", "layout", packageName);
        setContentView(layout);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pkgName = intent.getStringExtra("pkg");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // Removing a pending load first means that rapid repeated calls cause a single list load,
        // 100 ms after the last call.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        handler.sendMessageDelayed(msg, 100);

        PackageManager packageManager = getPackageManager();

        String packageName = context.getPackageName();
        int setIcon = getResources().getIdentifier("setting_main", "id", packageName);
        // getIdentifier returns 0 for a missing resource, which skips this view.
        if (setIcon != 0) {
            viewIds[0] = setIcon;
            settingIcon = (ImageView) findViewById(setIcon);
            int drawbleId = getResources().getIdentifier("ic_set_main", "drawable", packageName);
            if (drawbleId != 0) {
                Drawable mainDrawable = getResources().getDrawable(drawbleId);
                settingIcon.setImageDrawable(mainDrawable);
            }
            settingIcon.setOnClickListener(itemClick);
        }

        int originLayoutId = getResources().getIdentifier("origin_app_layout", "id", packageName);
        String appName = null;
        Drawable icon = null;
        // A missing or unknown package leaves appName null, and the tiles are still shown.
        try {
            ApplicationInfo appinfo = packageManager.getApplicationInfo(pkgName, 0);
            appName = appinfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
        }

        // The icon comes from a second lookup; a failure leaves it null, so both tiles show no
        // image.
        try {
            PackageInfo packageInfo = null;
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            icon = appInfo.loadIcon(packageManager);
        } catch (Exception e) {
        }


        if (originLayoutId != 0) {
            viewIds[1] = originLayoutId;
            originLayout = findViewById(originLayoutId);
            originLayout.setOnClickListener(itemClick);
            int originIconId = getResources().getIdentifier("origin_app_icon", "id", packageName);
            originIcon = (ImageView) findViewById(originIconId);
            originIcon.setImageDrawable(icon);

            int originNameId = getResources().getIdentifier("origin_app_name", "id", packageName);
            originName = (TextView) findViewById(originNameId);
            originName.setText(appName);
        }

        int cloneLayoutId = getResources().getIdentifier("clone_app_layout", "id", packageName);
        if (cloneLayoutId != 0) {
            viewIds[2] = cloneLayoutId;
            cloneLayout = findViewById(cloneLayoutId);
            cloneLayout.setOnClickListener(itemClick);
            int cloneIconId = getResources().getIdentifier("clone_app_icon", "id", packageName);
            cloneIcon = (ImageView) findViewById(cloneIconId);
            // The copy tile reuses the original app's icon.
            cloneIcon.setImageDrawable(icon);

            int cloneNameId = getResources().getIdentifier("clone_app_name", "id", packageName);
            cloneName = (TextView) findViewById(cloneNameId);
            // The copy's label is the app name followed by the mate string, or the bare name when
            // that string resource is absent. String concatenation turns a null appName into the
            // text null.
            String mate = "";
            int mateId = context.getResources().getIdentifier("mate", "string", packageName);
            if (mateId != 0) {
                mate = context.getResources().getString(mateId);
            }
            cloneName.setText(appName + mate);
        }
    }

    /**
     * Linear search by package name; returns null when the list is not loaded yet or holds no
     * matching entry.
     */
    private AppDetail findSelectedApp() {
        if (apps != null) {
            for (AppDetail app : apps) {
                if (app.packageName.equals(pkgName)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Opens the platform screen and closes this one.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchPlatform();
            finish();
        }
    };

    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Compared against viewIds rather than fixed R ids, because the ids are only known at
            // run time.
            if (viewId == viewIds[0]) {
                Intent i = new Intent("show_fold");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context context = v.getContext();
                context.startActivity(i);
            } else if (viewId == viewIds[1]) {
                finish();
            } else if (viewId == viewIds[2]) {
                AppDetail currentApp = findSelectedApp();
                if (currentApp != null)
                    PlatSdk.getInstance().launchApp(context, currentApp.savePath, null);
                finish();
            }
        }
    };

    private void launchPlatform() {
        Intent i;
        // 4 is Context.MODE_MULTI_PROCESS, which rereads the preferences file across processes;
        // before Honeycomb, private mode 0 is used instead.
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : 4;
        // A missing AllorHalf entry counts as true, which chooses the first target.
        boolean isAllversion = getSharedPreferences("platform", mode).getBoolean("AllorHalf", true);

        if (isAllversion) {
            i = new Intent();
                i.setComponent(new ComponentName(getPackageName(), "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka"));
        } else {
            i = new Intent();
            i.setComponent(new ComponentName(getPackageName(), "com.excelliance.kxqp.platforms.GameCenterActivity"));
            // Forwards this activity's TYPE extra, defaulting to 0, to the alternate target.
            int type = getIntent().getIntExtra("TYPE", 0);
            i.putExtra("TYPE", type);
        }

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
