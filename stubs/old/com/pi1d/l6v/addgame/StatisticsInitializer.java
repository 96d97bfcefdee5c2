// Stand-in for the stats SDK's start-up hook: records that the SDK was started; sends nothing.
package old.com.pi1d.l6v.addgame;

import android.content.Context;

import old.com.excelliance.staticslio.EventFile;

public class StatisticsInitializer {
    public static void initialize(Context context) {
        EventFile.append(context, "stats.init", EventFile.event("initialize", null));
    }
}
