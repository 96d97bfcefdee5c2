package old.com.crashlog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Takes CrashLogService's ".action.smtmasrv" starts: notes each check, and with "checkPeriod"
 * (a network came up) the time of the last periodic one, in prefs "platform".
 */
public class SmtMaServiceHandler {
    private final ShareCallback service;
    private final Context context;

    public SmtMaServiceHandler(ShareCallback service, Context context) {
        this.service = service;
        this.context = context;
    }

    public void handleCheck(Intent intent) {
        boolean periodic = intent != null && intent.getBooleanExtra("checkPeriod", false);
        Log.d("SmtMaServiceHandler", "handleCheck: periodic = " + periodic);
        SharedPreferences sp = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit().putLong("last_check", System.currentTimeMillis());
        if (periodic) {
            editor.putLong("last_period_check", System.currentTimeMillis());
        }
        editor.commit();
    }
}
