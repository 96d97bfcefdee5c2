package old.com.pi1d.l6v.permissionhint;

public class Mi4lteInfo extends PhoneModelInfo {

    private static class Mi4lteInfoHolder {
        private static final Mi4lteInfo instance = new Mi4lteInfo();
    }

    private Mi4lteInfo() {
    }

    public static Mi4lteInfo getInstance() {
        return Mi4lteInfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "mi 4lte";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // No settings screen of this model is known to the app: every type gives null.
        return null;
    }
}
