/*
 * Permission-hint entry for the mx5 model, created once on first getInstance through the holder
 * class. It answers every settings-screen type by delegating to M1MetalInfo.
 */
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
        // the same Flyme screens as the M1 metal
        return M1MetalInfo.getInstance().getAppInfo(type);
    }
}
