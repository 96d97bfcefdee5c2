/*
 * Converts between the AppInfo, GameDetail and AppDetail entity types through three independent
 * static methods that share no state. Each method copies fields one by one into the target's
 * constructor. Where a source type lacks a field, the method fills in a fixed default.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import old.com.crashlog.AppDetail;
import old.com.crashlog.GameDetail;

/**
 * 用于转换 AppInfo、GameDetail 和 AppDetail 之间的实体类
 */

public abstract class AppConverter extends Formats {

    /**
     * 将 List<AppInfo>
     * 转化为 List<GameDetail>
     */
    public static List<GameDetail> toAppItems(List<AppInfo> list) {
        // Null or empty input returns null, not an empty list, so callers must null-check the
        // result.
        if (list != null && list.size() > 0) {
            List<GameDetail> appItems = new ArrayList<>();

            for (AppInfo item : list) {
                // Arguments follow GameDetail's constructor order as used in toAppItem. The url,
                // cfgPath and version are empty, netType and level are 1, size is 0 and
                // forceUpdate is false. The game type string is parsed with Integer.parseInt, so a
                // non-numeric value throws NumberFormatException and aborts the whole list (e.g.
                // "3" gives 3, "" throws).
                GameDetail appDetail = new GameDetail(
                        item.getGameId(),
                        item.getAppPackageName(),
                        item.getAppName(),
                        "",
                        Integer.parseInt(item.getGameType()),
                        1,
                        item.getPath(),
                        "",
                        0,
                        "",
                        1,
                        false,
                        item.getIconPath(),
                        item.getCid()
                );
                // arm64 is not a constructor parameter, so it is copied onto the field after
                // construction.
                appDetail.arm64 = item.isArm64();
                appItems.add(appDetail);
            }
            return appItems;
        }
        return null;
    }

    /**
     * 将 GameDetail
     * 转化为 AppInfo
     */

    public static AppInfo toAppInfo(Context context, GameDetail appDetail) {
        if (appDetail == null) return null;
        String path = appDetail.savePath;

        // decodeFile returns null when the icon file is missing or cannot be decoded, so the
        // AppInfo may get a null bitmap while iconPath is still passed through.
        Bitmap bitmap = BitmapFactory.decodeFile(appDetail.iconPath);
        String iconPath = appDetail.iconPath;
        // The GameDetail's id becomes the AppInfo's package name.
        String packageName = appDetail.id;
        String gameType = String.valueOf(appDetail.gameType);
        String flag = String.valueOf(appDetail.flag);
        // The GameDetail's packageName is passed into AppInfo's virtualRegion argument position.
        String virtualRegion = appDetail.packageName;
        String appName = appDetail.appName;

        AppInfo appInfo = new AppInfo(
                context,
                virtualRegion,
                appName,
                bitmap,
                iconPath,
                path,
                flag,
                gameType,
                packageName,
                0L
        );
        return appInfo;
    }

    /**
     * 将 AppDetail 转换为 GameDetail
     */
    public static GameDetail toAppItem(AppDetail detail) {
        if (detail == null) return null;
        // size is narrowed with an int cast, so a value above Integer.MAX_VALUE wraps to a wrong
        // number.
        return new GameDetail(
                detail.id,
                detail.packageName,
                detail.appName,
                detail.url,
                detail.gameType,
                detail.netType,
                detail.savePath,
                detail.cfgPath,
                (int) detail.size,
                detail.version,
                detail.level,
                detail.forceUpdate,
                detail.iconPath,
                detail.cid
        );
    }

}
