/*
 * Starts the app as a phone launcher would, under Robolectric. launch resolves a MAIN/LAUNCHER
 * intent for the app's package, builds that activity and follows each activity it starts, up to
 * maxSteps, printing one line per step and then the screen left showing. start only prints;
 * startWithPng also draws that screen into a PNG under target/screens.
 */
package old.com.pi1d.l6v;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app the way the phone's launcher does. It builds the manifest's
 * MAIN/LAUNCHER activity, follows each activity that it starts, and prints which screen is showing.
 * {@code -Dtest=Launcher#start} prints; {@code -Dtest=Launcher#startWithPng} also draws the screen to
 * target/screens/start.png (native graphics: x86_64 only).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the launcher activity and follows the activities it starts; returns the one showing. */
    public static Activity launch(Context context, int maxSteps) throws Exception {
        TestSupport.mountStorage();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        Activity showing = null;
        // The walk stops after maxSteps activities, when nothing was started, or when an intent
        // resolves to no activity.
        for (int step = 0; intent != null && step < maxSteps; step++) {
            ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                break;
            }
            // For an activity-alias the class to build is its targetActivity; otherwise it is the
            // resolved name itself.
            String target = resolved.activityInfo.targetActivity != null ? resolved.activityInfo.targetActivity : resolved.activityInfo.name;
            if (intent.getComponent() == null) {
                // An implicit intent gets the resolved name as its component, so the printed line
                // reads alias -> target.
                intent.setClassName(context, resolved.activityInfo.name);
            }
            Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("[start] " + intent.getComponent().getClassName() + " -> " + target + (activity.isFinishing() ? " (finished)" : ""));
            // A finishing activity is kept only when nothing was kept yet; a later one that stays
            // open replaces it. Example: A finishes and starts B, which stays open, so B is
            // returned.
            if (!activity.isFinishing() || showing == null) {
                showing = activity;
            }
            // The next intent is taken from this activity's shadow; null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("[start] showing: " + (showing == null ? "nothing" : showing.getClass().getName()));
        return showing;
    }

    @Test
    public void start() throws Exception {
        launch(RuntimeEnvironment.getApplication(), 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startWithPng() throws Exception {
        Activity activity = launch(RuntimeEnvironment.getApplication(), 10);
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because Bitmap.createBitmap rejects a zero size, which a
        // decor view with no size would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen drawn to " + png);
    }
}
