/*
 * Answers whether a given package can be launched on this device, through static helpers that need
 * only a Context.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppChecker {
    static private PackageManager packageManager;
    static private String logTag = "A";
    public static PackageManager getPackageManager(Context context){
        List<String> lapplist = new ArrayList<String>();
        return context.getPackageManager();
    }
    /**
     * A package counts as installed only when PackageManager returns a launch intent for it.
     * Installed packages without a launcher activity therefore report false, as do lookups that
     * throw. The first call also stores a PackageManager in the static field.
     */
    public static boolean isInstalled(Context context,String pkg){
        if (packageManager == null){
            packageManager = getPackageManager(context);
        };
        boolean installed = false;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                installed = true;
            }
        }catch(Exception e){

        }
        Log.d(logTag, "installed:" + installed);
        return installed;
    }
}
