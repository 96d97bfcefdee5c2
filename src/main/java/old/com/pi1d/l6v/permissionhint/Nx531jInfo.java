/*
 * Supplies a settings target only for hint type 4 on the "nx531j" model, through a lazily created
 * singleton; every other type returns null and is left out of getAppInfoMap's result.
 */
package old.com.pi1d.l6v.permissionhint;

public class Nx531jInfo extends PhoneModelInfo {

    private static class Nx531jHolder {
        private static final Nx531jInfo instance = new Nx531jInfo();
    }

    private Nx531jInfo() {
    }

    public static Nx531jInfo getInstance() {
        return Nx531jHolder.instance;
    }

    @Override
    public String getModel() {
        return "nx531j";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 4:
                return new AppInfo("cn.nubia.security2", "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity", "vivo_assistance_prop", "");
        }
        return null;
    }
}
