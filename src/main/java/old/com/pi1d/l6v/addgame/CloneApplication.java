package old.com.pi1d.l6v.addgame;

import android.app.Application;
import android.os.Build;

import old.com.app.core.addgame.statistics.StatisticsHelper;
import old.com.excelliance.kxqp.GameUtilBuild;

/**
 * The app's Application: keeps the context that GlobalConfig hands out, tracks the activities
 * (LifeCycleUtil) and sets up the statistics SDK.
 */
public class CloneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.init(this);
        String process = CommonUtil.getProcessName();
        // /proc gives no name where the process has no pid of its own (Robolectric): ask the platform
        LifeCycleUtil.register(this, process == null && Build.VERSION.SDK_INT >= 28 ? getProcessName() : process);
        StatisticsHelper.configureStatistics();
        StatisticsHelper.getInstance(this).initStatistics(getPackageName(), getPackageName(),
                String.valueOf(GameUtilBuild.MAIN_CHANNEL), CommonDataUtil.isNewUser(this, 0) ? 1 : 0);
    }
}
