package old.com.crashlog;

import android.content.Context;

/**
 * The platform calls PlatSdk offers to the host app: start, install and remove a clone, and set up
 * and leave the platform.
 */
public interface PlatformSdk {
    void sdkInit(Context context);

    void sdkExit();

    boolean startApp(String packageName);

    boolean makeAppCache(String gameLib);

    void removeApp(String packageName);

    boolean isVmRunnable(String pkgName);
}
