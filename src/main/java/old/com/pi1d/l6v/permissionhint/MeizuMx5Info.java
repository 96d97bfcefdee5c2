package old.com.pi1d.l6v.permissionhint;

public class MeizuMx5Info extends PhoneModelInfo {

    private static class MeizuMx5InfoHolder {
        private static final MeizuMx5Info instance = new MeizuMx5Info();
    }

    private MeizuMx5Info() {
    }

    public static MeizuMx5Info getInstance() {
        return MeizuMx5InfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "mx5";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // Same Flyme screen as the M1 metal for types 4 and 5.
        switch (type) {
            case 4:
                return new AppInfo("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity", "m1_assistance_prop", "");
            case 5:
                return new AppInfo("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity", "vivo_assistance_prop", "");
        }
        return null;
    }
}
