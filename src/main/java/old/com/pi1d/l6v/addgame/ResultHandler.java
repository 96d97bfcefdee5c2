package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Result of request 1001 (the assistant's permission request) for the main screen and the
 * picker: once the assistant holds its default permissions, it is pre-started.
 */
public class ResultHandler {
    private static final ResultHandler instance = new ResultHandler();

    public static ResultHandler getInstance() {
        return instance;
    }

    public void handleResult(Activity activity) {
        if (!AssistantHelper.isInstalled(activity)) {
            return;
        }
        String missing = AssistantHelper.queryMissingPermissions(activity, AssistantHelper.getDefaultPermissions(activity));
        if (TextUtils.isEmpty(missing)) {
            AssistantHelper.preStartAssistant(activity);
        }
    }
}
