/*
 * Maps hint types 1, 4 and 5 to settings screens for the "oppo r9" model through a holder
 * singleton. Type 1 targets a notification manager package, while types 4 and 5 share one
 * safety-center screen and hint.
 */
package old.com.pi1d.l6v.permissionhint;

public class OppoR9Info extends PhoneModelInfo {

    private static class OppoR9Holder {
        private static final OppoR9Info instance = new OppoR9Info();
    }

    private OppoR9Info() {
    }

    public static OppoR9Info getInstance() {
        return OppoR9Holder.instance;
    }


    @Override
    public String getModel() {
        return "oppo r9";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 1:
                return new AppInfo("com.coloros.notificationmanager", "com.coloros.notificationmanager.NotificationCenterActivity", "oppo_r9_notification_permiss_prompt", "");

            case 4:
                return new AppInfo("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity", "vivo_assistance_prop", "");

            case 5:
                return new AppInfo("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity", "vivo_assistance_prop", "");
        }
        // Types 2 and 3 fall through to null, so hasExistingAppInfo checks only the type 1 and
        // type 4 screens for this model.
        return null;
    }
}
