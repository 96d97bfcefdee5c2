/*
 * Holds a fixed list of package names and checks whether one hard-coded package is installed at or
 * above a minimum versionCode.
 */
package old.com.app.main.clone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PackageChecker {

    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public final static List<String> clonePackages = Arrays.asList(
            "com.lbe.parallel.intl",// lbe
            "com.ludashi.dualspace",
            "do.multiple.cloner"
    );

    /**
     * 检查是否为WhatsApp的支持版本
     */
    public static boolean isWhatsAppVersionSupported(Context context, String packageName) {
        // Any other package name returns false without asking PackageManager.
        if (!"com.whatsapp".equals(packageName)) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // Uses the deprecated int versionCode; an uninstalled package throws
                // NameNotFoundException and ends in false.
                int versionCode = packageInfo.versionCode;
                // 检查版本号是否达到最低要求
                int minCode = 204515003;
                return versionCode >= minCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
