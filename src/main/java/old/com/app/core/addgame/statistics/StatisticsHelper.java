/*
 * Configures and feeds a statistics SDK. The static configureStatistics sets its report and
 * control endpoints, turns off SDK and Logger2 logging, and sets the product id, new-user window,
 * check period and file saving. initStatistics runs on the instance from getInstance, which is
 * created once and bound to the first Context it receives. It passes process name, authority,
 * channel and start type to the SDK, attaches device and app identifiers as common extra fields,
 * and then runs StatisticsInitializer.
 */
package old.com.app.core.addgame.statistics;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.GameUtil;
import old.com.excelliance.staticslio.StatisticsManager;
import old.com.device.identity.util.ApkInfo;
import old.com.device.identity.util.PhoneInfo;
import old.com.pi1d.l6v.addgame.ApiUrls;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;
import old.com.pi1d.l6v.addgame.StatisticsInitializer;

public class StatisticsHelper {
    private Context context;

    public static StatisticsHelper instance;

    public StatisticsHelper(Context context) {

        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only; later calls return that instance and
     * ignore their own context argument.
     */
    public static StatisticsHelper getInstance(Context context) {

        if (instance == null) {
            instance = new StatisticsHelper(context);
        }
        return instance;
    }

    public static void configureStatistics() {

        Log.d("StaticSdk", "setDefaultUrl: ");
        StatisticsManager.setBasicDataUrl(ApiUrls.newActiveUrl);
        StatisticsManager.setBehaveNewUrl(ApiUrls.behaveCountUrl);
        StatisticsManager.setAdvCtrlInfoUrl("https://analytics.example/multiadctrol.php");
        StatisticsManager.setCtrlUrl("https://analytics.example/getctrl.php");
        old.com.excelliance.staticslio.StatisticsManager.enableLog(false);
        Logger2.enabled = false;
        StatisticsManager.setProductId(5100);
        // The new-user window is two days: TimeUnit.DAYS.toMillis(2) = 172,800,000 ms.
        StatisticsManager.setNewUserValidTime(TimeUnit.DAYS.toMillis(2));
        // The period is 6 s = 6000 ms; the second argument 2 is passed through unchanged.
        StatisticsManager.setCheckPeriod(TimeUnit.SECONDS.toMillis(6), 2);
        StatisticsManager.saveToFile(false);
    }

    public void initStatistics(String mainProcessName, String authority, String channel, int startType) {

        Log.d("StaticSdk", "initBasicInfo: mainProcessName = " + mainProcessName + "\n authority = " + authority + "\n channel = " + channel + "\n isNew = " + startType);
        StatisticsManager.initBasicInfo(mainProcessName, authority, channel, startType);

        StatisticsManager.getInstance(context);

        // Both ids are read before any extra is stored and are logged together so they can be
        // compared.
        String uqid = GameUtil.getUqID(context);
        String cqid = GameHelper.getIntance().getCqID(context);
        Log.d("StaticSdk", "initBasicInfo: uqId = " + uqid + ", cqId = " + cqid);

        StatisticsManager.getInstance(context).putExtra_common_info("uqid", uqid);
        StatisticsManager.getInstance(context).putExtra_common_info("cqid", cqid);
        StatisticsManager.getInstance(context).putExtra_common_info("imei", PhoneInfo.getImeiAuto(context));
        StatisticsManager.getInstance(context).putExtra_common_info("brand", PhoneInfo.getBrand());
        // mainVer and compileVer each force ApkInfo to reload its info map; if that map cannot be
        // loaded, ApkInfo returns 0 for both.
        StatisticsManager.getInstance(context).putExtra_common_info("mainVer", ApkInfo.getMainVersion(context));
        StatisticsManager.getInstance(context).putExtra_common_info("compileVer", ApkInfo.getCompileVersion(context));
        // targetSdkVer comes straight from the app's ApplicationInfo as an int, not from ApkInfo.
        StatisticsManager.getInstance(context).putExtra_common_info("targetSdkVer", context.getApplicationInfo().targetSdkVersion);
        // Runs last, after every common extra field has been attached.
        StatisticsInitializer.initialize(context);
    }
}
