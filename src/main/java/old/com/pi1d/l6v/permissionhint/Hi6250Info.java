/*
 * Maps hint types to settings screens for the "hi6250" model and serves them through one lazily
 * built singleton. Types 4 and 5 open the same main screen with the same hint; type 3 opens a
 * permission list and also carries "applist_default" as keyOfNoProp.
 */
package old.com.pi1d.l6v.permissionhint;

public class Hi6250Info extends PhoneModelInfo {

    private static class Hi6250Holder {
        private static final Hi6250Info instance = new Hi6250Info();
    }

    public static Hi6250Info getInstance() {
        return Hi6250Holder.instance;
    }

    @Override
    public String getModel() {
        return "hi6250";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 5:
                return new AppInfo("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity", "vivo_assistance_prop", "");

            case 3:
                return new AppInfo("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "applist_permission_hint", "", "applist_default");

            case 4:
                return new AppInfo("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity", "vivo_assistance_prop", "");
        }
        // Any other type yields null, and getAppInfoMap leaves it out.
        return null;
    }
}
