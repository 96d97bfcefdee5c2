/*
 * Robolectric tests of the launcher start and of adding an app from the main screen. The intent
 * that `tapLauncherIcon` returns is the input of `openMainScreen`, so a start is always tap first,
 * then open. The launcher intent must resolve to StartActivity, which must start the alias and
 * finish; the alias must resolve to MainActivity and show its title and "+" button. The grid test
 * installs one launchable app, adds it through the picker that "+" starts, and waits until it
 * shows on the grid and sits in space 0. Storage is mounted before every test.
 */
package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.gridShows;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static old.com.pi1d.l6v.TestSupport.mountStorage;
import static old.com.pi1d.l6v.TestSupport.pickerRow;
import static old.com.pi1d.l6v.TestSupport.view;
import static old.com.pi1d.l6v.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;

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

/** The launcher start ends on the main screen through the alias; the grid shows an added app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The alias's class name as it stands; both the intent StartActivity starts and the built
     * MainActivity's component must carry it.
     */
    private static final String ALIAS = "old.com.pi1d.l6v.ahi33xca.cdp45zj40leka";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mountStorage();
    }

    /** Taps the launcher icon: StartActivity must hand over to the main screen's alias and close. */
    private Intent tapLauncherIcon() throws Exception {
        // Limiting the launcher query to this package means the app's own manifest must give
        // StartActivity the launcher category.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(StartActivity.class.getName(), launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Peeking leaves the intent queued, so the next line can still take it.
        waitUntil("StartActivity to open the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ALIAS, next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return next;
    }

    /** Runs the activity the alias names and checks that the main fragment is showing. */
    private MainActivity openMainScreen(Intent next) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
        // `targetActivity` is set only on an activity-alias, so this proves the alias points at
        // MainActivity.
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.targetActivity);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work posted during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the alias intent, the activity keeps the alias as its component name.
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
        // A lookup by name through ResourceUtil must give the same string as the generated R id.
        assertEquals(context.getString(R.string.app_name), ResourceUtil.getString2(context, "app_name"));
    }

    @Test
    public void firstRunAndLaterRunEndOnMainScreenThroughAlias() throws Exception {
        // A fresh app has no "nav" flag in the "hello" preferences, so this start takes the
        // first-run path.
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
        // `mkdirs` returns false when the folder already exists, hence the `isDirectory` check
        // first.
        assertTrue(apk.getParentFile().isDirectory() || apk.getParentFile().mkdirs());
        apk.createNewFile();
        installApp(app, pkg, "Notes", apk.getPath(), true);

        MainActivity main = openMainScreen(tapLauncherIcon());
        view(main, "add_but").performClick();
        // Clicking "+" only records the started intent here; the test builds the picker from it.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGameActivity3.class.getName(), pick.getComponent().getClassName());
        AddGameActivity3 picker = Robolectric.buildActivity(AddGameActivity3.class, pick).setup().get();
        ListView list = (ListView) view(picker, "add_game_lv");
        // The picker fills its list in the background, so the row is polled for rather than read
        // at once.
        waitUntil("the picker to list " + pkg, () -> pickerRow(list, "Notes") != null);
        pickerRow(list, "Notes").performClick();
        // The grid stays hidden until it has apps, so it must be shown as well as list Notes.
        waitUntil("the grid to show Notes", () -> view(main, "gv_useapp").isShown() && gridShows(main, "Notes"));
        // it went into space 0, and no second space was opened for it
        waitUntil("space 0 to list Notes", () -> InitialData.getInstance(app).getAppList(-1, 0).stream()
                .anyMatch(a -> pkg.equals(a.getAppPackageName())));
        assertTrue(InitialData.getInstance(app).getAppList(-1, 1).isEmpty());
    }
}
