package old.com.pi1d.l6v.permissionhint;

public class OppoR7Info extends PhoneModelInfo {

    private static class OppoR7InfoHolder {
        private static final OppoR7Info instance = new OppoR7Info();
    }

    private OppoR7Info() {
    }

    public static OppoR7Info getInstance() {
        return OppoR7InfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "oppo r7";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // Same ColorOS screens as the R9: type 1 the notification manager, 4 and 5 the safe center.
        switch (type) {
            case 1:
                return new AppInfo("com.coloros.notificationmanager", "com.coloros.notificationmanager.NotificationCenterActivity", "oppo_r9_notification_permiss_prompt", "");
            case 4:
            case 5:
                return new AppInfo("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity", "vivo_assistance_prop", "");
        }
        return null;
    }
}
