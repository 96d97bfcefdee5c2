/*
 * Chooses which recommended apps to show and removes apps from the shared recommendation list.
 * getRecommendAppList walks the package names from RecommendListUtil in order and skips excluded
 * packages. For each package the PackageManager knows, it builds an AppDetail with label and icon,
 * and it stops once it reaches a target count. removeRecommendApp deletes one entry from
 * AppShortcutGridAdapter.recommNum by package name.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import old.com.crashlog.AppDetail;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

public class RecommendHelper {

    /**获取推荐app列表*/
    public static List<AppDetail> getRecommendAppList(Context context, ArrayList<AppInfo> list) {
        // The target count is 5 when the list is non-null and recommendations are enabled.
        // Otherwise it is 3 for a null or empty list and 0 for a non-empty one, which leads to an
        // empty result. The non-short-circuit & still calls isRecommendEnabled when the list is
        // null.
        int num = list == null ? 0 : list.size();
        boolean enabled = list != null & GlobalConfig.isRecommendEnabled(context);
        if (enabled) {
            num = 5;
        } else if (num == 0) {
            num = 3;
        } else {
            num = 0;
        }
        // Collections.emptyList is immutable, so callers must not add to a result returned here.
        List<AppDetail> appList = Collections.emptyList();
        if (num <= 0) return appList;

        Logger2.logDebug("RecommAdapter", "getRecommendAppInfoList: context = " + context+" num = "+num);
        List<String> pkgList = RecommendListUtil.getInstance().getRecommendPkgs(context);
        appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        int total = 0;
        for (String pkg : pkgList) {
            if (SystemAppFilter.isExcludedPackage(context, pkg)) {
                continue;
            }
            // When enabled, a recommended package already in the caller's list is not added but
            // still counts toward the target. With num = 5 and two such matches, three new apps
            // are collected before the method returns.
            if(enabled){
                boolean isInst = false;
                for (AppInfo appInfo : list) {
                    if (pkg.equals(appInfo.getAppPackageName())) {
                        isInst = true;
                        break;
                    }
                }
                if(isInst){
                    total++;
                    if (appList.size() + total == num) {
                        Logger2.logDebug("RecommAdapter", "getPackageNameList: end");
                        return appList;
                    }
                    continue;
                }
            }

            try {
                // Packages that are not installed throw NameNotFoundException and are skipped
                // without being counted.
                PackageInfo pi = pm.getPackageInfo(pkg, 0);
                if (pi == null) {
                    continue;
                }
                AppDetail appDetail = new AppDetail();
                appDetail.packageName = pkg;
                appDetail.appName = pi.applicationInfo.loadLabel(pm).toString();
                appDetail.icon = pi.applicationInfo.loadIcon(pm);
                appList.add(appDetail);
                if (appList.size() + total == num) {
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger2.logDebug("RecommAdapter", "getPackageNameList: end");
        return appList;
    }
    /**查看recommApp集合中是否包含该app，如包含，移除*/
    public static void removeRecommendApp(String pkg){
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (AppShortcutGridAdapter.recommNum == null) {
            return ;
        }
        // Returning right after remove stops the for-each before it advances over the changed
        // collection. Only the first matching entry is removed.
        for (AppDetail appDetail : AppShortcutGridAdapter.recommNum) {
            if (appDetail != null && pkg.equals(appDetail.packageName)) {
                AppShortcutGridAdapter.recommNum.remove(appDetail);
                return ;
            }
        }
    }
}
