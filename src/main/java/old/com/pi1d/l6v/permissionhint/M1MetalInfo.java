/*
 * Maps hint types 4 and 5 to the same activity for the "m1 metal" model, with different hint keys;
 * the holder class creates the singleton on the first getInstance call.
 */
package old.com.pi1d.l6v.permissionhint;

public class M1MetalInfo extends PhoneModelInfo {

    private static class M1MetalHolder {
        private static final M1MetalInfo instance = new M1MetalInfo();
    }

    private M1MetalInfo() {
    }

    public static M1MetalInfo getInstance() {
        return M1MetalHolder.instance;
    }

    @Override
    public String getModel() {
        return "m1 metal";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 4:
                return new AppInfo("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity", "m1_assistance_prop", "");
            case 5:
                return new AppInfo("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity", "vivo_assistance_prop", "");
        }
        // Other types give null, so this model is skipped for them.
        return null;
    }
}
