package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The check before a clone is started: the app must still be installed on the device, and every
 * runtime permission it asks for that this app also declares must be granted to this app (a clone
 * only gets the permissions its host holds).
 */
public class AppCheckHelper {
    private static final AppCheckHelper instance = new AppCheckHelper();

    public static AppCheckHelper getInstance() {
        return instance;
    }

    public abstract static class Callback {
        public abstract void onSuccess();

        public abstract void onFailure();
    }

    /** Calls back on the calling thread. */
    public void checkApp(Context context, String pkg, Callback callback) {
        if (passes(context, pkg)) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    boolean passes(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo target = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            PackageInfo host = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (target.requestedPermissions == null || host.requestedPermissions == null) return true;
            Set<String> declared = new HashSet<>(Arrays.asList(host.requestedPermissions));
            for (String perm : target.requestedPermissions) {
                if (!declared.contains(perm)) continue;
                PermissionInfo info;
                try {
                    info = pm.getPermissionInfo(perm, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                boolean runtime = (info.getProtection() & PermissionInfo.PROTECTION_DANGEROUS) != 0;
                if (runtime && context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
