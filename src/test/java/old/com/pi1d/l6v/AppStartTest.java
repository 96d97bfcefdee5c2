package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.AddGameActivity3;
import old.com.pi1d.l6v.addgame.MainActivity;
import old.com.pi1d.l6v.addgame.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J1, J2: the launcher start ends on the main screen through the alias; the grid shows an added app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String ALIAS = "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a phone's shared storage, where the app keeps its per-space app lists
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getViewId(a, id));
    }

    /** Taps the launcher icon: StartActivity must hand over to the main screen's alias and close. */
    private Intent tapLauncherIcon() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(StartActivity.class.getName(), launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        waitUntil("StartActivity to open the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ALIAS, next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return next;
    }

    /** Runs the activity the alias names and checks that the main fragment is showing. */
    private MainActivity openMainScreen(Intent next) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.targetActivity);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ALIAS, main.getComponentName().getClassName());
        // the main fragment (its title bar) and the "+" that adds apps; the grid shows once it has apps
        assertTrue(view(main, "tv_main_title").isShown());
        assertTrue(view(main, "add_but").isShown());
        return main;
    }

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("old.com.pi1d.l6v", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), ResourceUtil.getString2(context, "app_name"));
    }

    @Test
    public void firstRunAndLaterRunEndOnMainScreenThroughAlias() throws Exception {
        assertFalse(app.getSharedPreferences("hello", 0).getBoolean("nav", false));
        openMainScreen(tapLauncherIcon());
        // the main screen marks the first run as done, so the next start takes the later-run path
        assertTrue(app.getSharedPreferences("hello", 0).getBoolean("nav", false));
        openMainScreen(tapLauncherIcon());
    }

    @Test
    public void gridShowsAppAddedToSpaceZeroFromPicker() throws Exception {
        String pkg = "com.example.notes";
        File apk = new File(app.getFilesDir(), "notes.apk");
        assertTrue(apk.getParentFile().isDirectory() || apk.getParentFile().mkdirs());
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcherActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.name = launcherActivity.getClassName();
        activityInfo.packageName = pkg;
        activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcherActivity, filter);

        MainActivity main = openMainScreen(tapLauncherIcon());
        view(main, "add_but").performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGameActivity3.class.getName(), pick.getComponent().getClassName());
        AddGameActivity3 picker = Robolectric.buildActivity(AddGameActivity3.class, pick).setup().get();
        ListView list = (ListView) view(picker, "add_game_lv");
        waitUntil("the picker to list " + pkg, () -> rowOf(list, "Notes") != null);
        rowOf(list, "Notes").performClick();
        waitUntil("the grid to show Notes", () -> {
            GridView grid = (GridView) view(main, "gv_useapp");
            if (!grid.isShown()) return false;
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(ResourceUtil.getViewId(main, "item_app_name"));
                if (name != null && "Notes".contentEquals(name.getText())) return true;
            }
            return false;
        });
        // it went into space 0, and no second space was opened for it
        waitUntil("space 0 to list Notes", () -> InitialData.getInstance(app).getAppList(-1, 0).stream()
                .anyMatch(a -> pkg.equals(a.getAppPackageName())));
        assertTrue(InitialData.getInstance(app).getAppList(-1, 1).isEmpty());
    }

    /** The picker row whose name is label (its clickable item layout), or null. */
    private static View rowOf(ListView list, String label) {
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(ResourceUtil.getViewId(list.getContext(), "add_game_tv"));
            if (name != null && label.contentEquals(name.getText())) {
                View item = row.findViewById(ResourceUtil.getViewId(list.getContext(), "game_item_ll"));
                return item != null && item.hasOnClickListeners() ? item : row;
            }
        }
        return null;
    }
}
