/*
 * Supplies a settings target only for hint type 4 on the "oneplus a6000" model, pointing at the
 * generic settings activity with its own hint key; getInstance creates the singleton on first use.
 */
package old.com.pi1d.l6v.permissionhint;

public class OnePlusA6000Info extends PhoneModelInfo {

    private static class OnePlusA6000Holder {
        private static final OnePlusA6000Info instance = new OnePlusA6000Info();
    }

    private OnePlusA6000Info() {
    }

    public static OnePlusA6000Info getInstance() {
        return OnePlusA6000Holder.instance;
    }

    @Override
    public String getModel() {
        return "oneplus a6000";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 4:
                return new AppInfo("com.android.settings", "com.android.settings.Settings", "oneplus_a6000_assistance_prop", "");
        }
        return null;
    }
}
