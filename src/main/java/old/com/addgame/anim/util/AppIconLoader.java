/*
 * Resolves a Bitmap icon for a game by trying, in turn, a cached icon on the AppInfo, an explicit
 * icon path, the installed package's icon, the icon inside an APK file at a given path, and
 * finally the app's "default_icon" drawable. The icon path may be a file on disk or a resource
 * looked up by name. The four-argument overload does the path, package and archive fallbacks, and
 * the AppInfo overload only adds the cached-icon shortcut in front of it.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.platform.game.GameHelper;

/**
 * 功能：加载游戏图标
 */
public class AppIconLoader {

    /**
     * 图标加载
     */
    public static Bitmap loadAppIcon(String iconPath, String packageName, String path, Context mContext) {
        Bitmap drawable = null;
        try {
            // An empty iconPath skips straight to the package lookup. Any failure here, including
            // the forced NullPointerException when decoding yields null, is logged and also falls
            // through to the package lookup instead of returning null.
            if (!TextUtils.isEmpty(iconPath)) {
                final File iFile = new File(iconPath);
                if (!iFile.exists()) {
                    // A path that isn't an existing file is handed to ResourceUtil.loadBitmap as a
                    // resource reference.
                    drawable = ResourceUtil.loadBitmap(mContext, iconPath);
                    if (drawable == null) {
                        throw new NullPointerException();
                    }
                } else {
                    Log.d("StoreUtil", "ZMKJTEST getAppIcon iconPath exits");
                    drawable = BitmapFactory.decodeFile(iconPath);
                    if (drawable == null) {
                        throw new NullPointerException();
                    }
                }
                return drawable;
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon exception: " + e.getMessage());
        }
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo info = null;
            try {
                info = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed on the phone: the saved apk's icon below
            }
            // If the package isn't installed, the APK at path is read instead. Pointing sourceDir
            // and publicSourceDir at that file lets loadIcon find the archive's resources. If the
            // archive can't be parsed, the resulting exception ends in the catch below.
            if (info == null) {
                info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
            }
            drawable = GameHelper.drawableToBitmap(info.applicationInfo.loadIcon(packageManager));
            if (drawable == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon: " + e);
            // Last resort: looks up "default_icon" by name in the app's own package.
            int resid = mContext.getResources().getIdentifier("default_icon", "drawable", mContext.getPackageName());
            return BitmapFactory.decodeResource(mContext.getResources(), resid);
        }
        return drawable;
    }

    public static Bitmap loadAppIcon(AppInfo appInfo, Context context) {
        Bitmap icon = null;
        // Returns null, without trying any fallback, when either argument is null.
        if (context == null || appInfo == null) {
            return icon;
        }
        icon = appInfo.getAppIcon();
        if (icon == null) {
            icon = loadAppIcon(appInfo.getIconPath(),
                    appInfo.getAppPackageName(),
                    appInfo.getPath(),
                    context);
        }
        return icon;
    }
}
