package old.com.pi1d.l6v.permissionhint;

public class BndAl10Info extends PhoneModelInfo {

    private static class BndAl10InfoHolder {
        private static final BndAl10Info instance = new BndAl10Info();
    }

    private BndAl10Info() {
    }

    public static BndAl10Info getInstance() {
        return BndAl10InfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "bnd-al10";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // Same EMUI screens as the hi6250: 4 and 5 the phone manager, 3 the permission manager.
        switch (type) {
            case 3:
                return new AppInfo("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "applist_permission_hint", "", "applist_default");
            case 4:
            case 5:
                return new AppInfo("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity", "vivo_assistance_prop", "");
        }
        return null;
    }
}
