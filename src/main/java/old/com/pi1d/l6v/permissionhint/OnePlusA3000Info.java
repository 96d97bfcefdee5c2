/*
 * Supplies a settings target only for hint type 4 on the "oneplus a3000" model, through a
 * holder-based singleton.
 */
package old.com.pi1d.l6v.permissionhint;

public class OnePlusA3000Info extends PhoneModelInfo {

    private static class OnePlusA3000Holder {
        private static final OnePlusA3000Info instance = new OnePlusA3000Info();
    }

    private OnePlusA3000Info() {
    }

    public static OnePlusA3000Info getInstance() {
        return OnePlusA3000Holder.instance;
    }

    @Override
    public String getModel() {
        // Must equal the string that forModel matches, because getAppInfoByManufacturer passes
        // this value back into it.
        return "oneplus a3000";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 4:
                return new AppInfo("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity", "qihu_assistance_prop", "");
        }
        return null;
    }
}
