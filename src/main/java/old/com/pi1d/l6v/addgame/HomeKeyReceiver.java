/*
 * Watches the close-system-dialogs broadcast. When its reason is the home key or the recent-apps
 * key, it sets homePressed and writes isHome=true to the multi-process "permissionSp" preferences
 * so other processes can read it. Nothing here clears the stored flag; setHomePressed changes only
 * the in-memory field.
 */
package old.com.pi1d.l6v.addgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class HomeKeyReceiver extends BroadcastReceiver
{
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_RECENT_APPS = "recentapps";
    private boolean homePressed = false;

    public void setHomePressed(boolean bln)
    {
        homePressed = bln;
    }

    public boolean isHomePressed()
    {
        return homePressed;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Broadcasts without an action are ignored.
        if (TextUtils.isEmpty(action))
            return;

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        {
            String reason = intent.getStringExtra(SYSTEM_REASON);

            // TextUtils.equals accepts a missing reason extra, which then matches neither value.
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY) ||
                    TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                homePressed = true;
                context.getSharedPreferences("permissionSp",
                        Context.MODE_MULTI_PROCESS).edit().putBoolean("isHome", true).apply();
            }

        }
    }

}
