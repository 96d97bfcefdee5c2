/*
 * Maps hint types 4 and 5 to one identical autorun list screen and hint for the "1503-a01" model,
 * returned through a holder-initialized singleton.
 */
package old.com.pi1d.l6v.permissionhint;

public class Model1503Info extends PhoneModelInfo {

    private static class Model1503Holder {
        private static final Model1503Info instance = new Model1503Info();
    }

    private Model1503Info() {
    }

    public static Model1503Info getInstance() {
        return Model1503Holder.instance;
    }

    @Override
    public String getModel() {
        return "1503-a01";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // Every call builds a new AppInfo, so callers get separate objects for equal targets;
        // types other than 4 and 5 return null.
        switch (type) {
            case 4:
                return new AppInfo("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity", "qihu_assistance_prop", "");
            case 5:
                return new AppInfo("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity", "qihu_assistance_prop", "");
        }
        return null;
    }
}
