/*
 * Permission-hint entry for the bnd-al10 model, created once on first getInstance through the
 * holder class. It answers every settings-screen type by delegating to Hi6250Info.
 */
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
        // the same EMUI screens as the hi6250
        return Hi6250Info.getInstance().getAppInfo(type);
    }
}
