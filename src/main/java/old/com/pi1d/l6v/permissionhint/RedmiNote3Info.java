package old.com.pi1d.l6v.permissionhint;

public class RedmiNote3Info extends PhoneModelInfo {

    private static class RedmiNote3InfoHolder {
        private static final RedmiNote3Info instance = new RedmiNote3Info();
    }

    private RedmiNote3Info() {
    }

    public static RedmiNote3Info getInstance() {
        return RedmiNote3InfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "redmi note 3";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // No settings screen of this model is known to the app: every type gives null.
        return null;
    }
}
