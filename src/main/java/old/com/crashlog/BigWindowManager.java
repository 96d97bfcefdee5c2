package old.com.crashlog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

/**
 * Shows the "original or clone?" panel (FloatWindowBigView) in a window over other apps and
 * removes it again. Adding needs the overlay-window permission.
 */
public class BigWindowManager {
    /**
     * Set while the panel runs over other apps (the overlay mode); off, its callers take the
     * Activity route instead.
     */
    public static boolean enabled = false;
    private static FloatWindowBigView bigWindow;
    private static WindowManager.LayoutParams bigWindowParams;
    private static WindowManager windowManager;

    public static void createBigWindow(Context context, String pkg) {
        if (bigWindow == null) {
            Context appContext = context.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            bigWindow = new FloatWindowBigView(appContext, pkg);
            bigWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            windowManager.addView(bigWindow, bigWindowParams);
        }
        // only setCurrentPkg fills the clone of pkg (the panel's message 4), a new panel too
        bigWindow.setCurrentPkg(pkg);
    }

    public static void updateBigWindow() {
        if (bigWindow != null) {
            windowManager.updateViewLayout(bigWindow, bigWindowParams);
        }
    }

    public static void setBigWindowHomeHolding(boolean holding) {
        if (bigWindow != null) {
            bigWindow.setHomeHolding(holding);
        }
    }

    public static void removeBigWindow2(Context context) {
        if (bigWindow != null) {
            windowManager.removeView(bigWindow);
            bigWindow = null;
        }
    }
}
