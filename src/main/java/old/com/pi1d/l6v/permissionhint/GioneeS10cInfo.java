package old.com.pi1d.l6v.permissionhint;

public class GioneeS10cInfo extends PhoneModelInfo {

    private static class GioneeS10cInfoHolder {
        private static final GioneeS10cInfo instance = new GioneeS10cInfo();
    }

    private GioneeS10cInfo() {
    }

    public static GioneeS10cInfo getInstance() {
        return GioneeS10cInfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "gionee s10c";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // No settings screen of this model is known to the app: every type gives null.
        return null;
    }
}
