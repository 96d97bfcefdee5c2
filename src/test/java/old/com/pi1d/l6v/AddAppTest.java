package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static old.com.pi1d.l6v.TestSupport.gridShows;
import static old.com.pi1d.l6v.TestSupport.installApp;
import static old.com.pi1d.l6v.TestSupport.mountStorage;
import static old.com.pi1d.l6v.TestSupport.pickerRow;
import static old.com.pi1d.l6v.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.crashlog.AppListManager;
import old.com.pi1d.l6v.addgame.AddGameActivity;
import old.com.pi1d.l6v.addgame.AddGameActivity3;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The pickers list the phone's launchable apps; a tap adds the app into a clone space. */
@RunWith(RobolectricTestRunner.class)
public class AddAppTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mountStorage();
        install("com.example.notes", "Notes", true, true);
        install("com.example.maps", "Maps", true, true);
        install("com.example.service", "Service", false, true);
    }

    /** Gives the phone an installed app, with or without a launcher entry and an APK file. */
    private void install(String pkg, String label, boolean launcher, boolean withApk) {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        apk.getParentFile().mkdirs();
        try {
            if (withApk) apk.createNewFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        installApp(app, pkg, label, apk.getPath(), launcher);
    }

    /** The clock moves on with the wait, so delayed messages come due. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        TestSupport.waitUntil(what, 500, Duration.ofMillis(20), done);
    }

    /** The names the picker's list shows, in order: as many rows as the list view was last told of. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null) return names;
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(ResourceUtil.getViewId(list.getContext(), "add_game_tv"));
            names.add(name.getText().toString());
        }
        return names;
    }

    private <T extends Activity> T openPicker(Class<T> cls) throws InterruptedException {
        return openPickerController(cls).get();
    }

    private <T extends Activity> ActivityController<T> openPickerController(Class<T> cls) throws InterruptedException {
        ActivityController<T> picker = Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
        ListView list = (ListView) view(picker.get(), "add_game_lv");
        waitUntil("the picker's list", () -> names(list).size() >= 2);
        return picker;
    }

    @Test
    public void mainPickerListsOnlyLaunchableApps() throws Exception {
        AddGameActivity3 picker = openPicker(AddGameActivity3.class);
        List<String> names = names((ListView) view(picker, "add_game_lv"));
        assertEquals(2, names.size());
        assertTrue(names.contains("Notes"));
        assertTrue(names.contains("Maps"));
        assertFalse(names.contains("Service"));
    }

    /** Back on the picker, its list is read again; the rows the list view was told of stay until it is told again. */
    @Test
    public void pickerReloadOnReturnKeepsItsRowsUntilTheListIsTold() throws Exception {
        ActivityController<AddGameActivity3> picker = openPickerController(AddGameActivity3.class);
        ListView list = (ListView) view(picker.get(), "add_game_lv");
        install("com.example.camera", "Camera", true, true);
        // the first return right after a load keeps the list; the next one reads it again
        picker.pause().resume().pause().resume();
        TestSupport.runUntilHandled(picker.get(), 0);
        TestSupport.waitForPosted(picker.get(), 2);
        // a layout pass (a scroll or a touch runs one) before the reload's message 2 is handled
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        waitUntil("the new app in the list", () -> names(list).contains("Camera"));
    }

    @Test
    public void tappedAppIsAddedToSpaceZeroAndShownOnMainGrid() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch(app, 10);
        AddGameActivity3 picker = openPicker(AddGameActivity3.class);
        pickerRow((ListView) view(picker, "add_game_lv"), "Maps").performClick();
        waitUntil("the engine to hold Maps in space 0",
                () -> BroadcastHelper.getInstance().getPackageInfo(0, "com.example.maps", 0) != null);
        assertTrue(picker.isFinishing());
        waitUntil("the main grid to show Maps", () -> gridShows(main, "Maps"));
        assertNull(BroadcastHelper.getInstance().getPackageInfo(0, "com.example.notes", 0));
    }

    /** The main screen keeps the phone's apps in a cached list for the picker; a quote in a name keeps that list readable. */
    @Test
    public void appNamedWithQuotesIsListedFromTheCachedList() throws Exception {
        install("com.example.quote", "Say \"Hi\" <now>", true, true);
        Launcher.launch(app, 10);
        File cached = new File(AppListManager.getInstance().getGameResRoot() + "game_res/3rd/config/cache_list.config");
        waitUntil("the main screen to cache the phone's apps", cached::exists);
        AddGameActivity3 picker = openPicker(AddGameActivity3.class);
        List<String> names = names((ListView) view(picker, "add_game_lv"));
        assertTrue(names.toString(), names.contains("Say \"Hi\" <now>"));
        assertTrue(names.contains("Maps"));
    }

    /**
     * A picker read again from the cached list shows, while the pass goes on, only rows that this pass found:
     * not the app added to a space since the last pass, whose row the last pass left at the end of the list.
     */
    @Test
    public void pickerReadAgainFromTheCacheShowsNoAppAddedSince() throws Exception {
        for (int i = 1; i <= 6; i++) {
            install("com.example.app" + i, "App " + i, true, true);
        }
        install("com.example.zoo", "Zoo", true, true);
        Launcher.launch(app, 10);
        File cached = new File(AppListManager.getInstance().getGameResRoot() + "game_res/3rd/config/cache_list.config");
        waitUntil("the main screen to cache the phone's apps", cached::exists);
        List<ActivityController<? extends Activity>> pickers =
                List.of(openPickerController(AddGameActivity3.class), openPickerController(AddGameActivity.class));
        for (ActivityController<? extends Activity> picker : pickers) {
            ListView list = (ListView) view(picker.get(), "add_game_lv");
            waitUntil("nine apps in " + picker.get(), () -> names(list).size() == 9);
        }
        TestSupport.addToAppList(app, 0, "com.example.zoo", "Zoo", new File(app.getFilesDir(), "com.example.zoo.apk").getPath());
        for (ActivityController<? extends Activity> picker : pickers) {
            ListView list = (ListView) view(picker.get(), "add_game_lv");
            picker.pause().resume().pause().resume();
            TestSupport.runUntilHandled(picker.get(), 0);
            // the pass is done (message 2 waits); a progress message (4) before it is handled first
            TestSupport.waitForPosted(picker.get(), 2);
            TestSupport.runUntilHandled(picker.get(), 4);
            assertFalse(names(list).toString(), names(list).contains("Zoo"));
            waitUntil("the pass to end in " + picker.get(), () -> names(list).size() == 8);
            assertFalse(names(list).contains("Zoo"));
        }
    }

    @Test
    public void addingAppWithoutApkReportsFailure() throws Exception {
        install("com.example.gone", "Gone", true, false);
        AddGameActivity picker = openPicker(AddGameActivity.class);
        ListView list = (ListView) view(picker, "add_game_lv");
        waitUntil("the private picker to list Gone", () -> names(list).contains("Gone"));
        shadowOf(app).clearBroadcastIntents();
        picker.skipNextResume = false;
        pickerRow(list, "Gone").performClick();
        // the OBB notice (Android R and later): continue
        Dialog obb = ShadowDialog.getLatestDialog();
        obb.findViewById(ResourceUtil.getViewId(app, "tv_left")).performClick();
        // the failed add rescans (message 1, 500 ms on), hiding the rows while the rescan runs; a layout pass
        // (a scroll or a touch runs one) comes in between
        TestSupport.waitForPosted(picker, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        // the add ends with the picker's rescan (message 2), which sets skipNextResume
        waitUntil("the add to end", () -> picker.skipNextResume);
        assertNull(BroadcastHelper.getInstance().getPackageInfo(0, "com.example.gone", 0));
        assertFalse(AppListManager.getInstance().existsInAppListUid("com.example.gone", -1, 0, 0));
        // a successful add tells the main list it is downloading; a failed one does not
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction().endsWith(AppListManager.dlistActionSuffix)
                    && sent.getIntExtra("type", 0) == AppListManager.statusDownloading);
        }
    }
}
