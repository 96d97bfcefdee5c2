/*
 * Permission-hint entry for the oppo r7 model, created once on first getInstance through the
 * holder class. It answers every settings-screen type by delegating to OppoR9Info.
 */
package old.com.pi1d.l6v.permissionhint;

public class OppoR7Info extends PhoneModelInfo {

    private static class OppoR7InfoHolder {
        private static final OppoR7Info instance = new OppoR7Info();
    }

    private OppoR7Info() {
    }

    public static OppoR7Info getInstance() {
        return OppoR7InfoHolder.instance;
    }

    @Override
    public String getModel() {
        return "oppo r7";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        // the same ColorOS screens as the R9
        return OppoR9Info.getInstance().getAppInfo(type);
    }
}
