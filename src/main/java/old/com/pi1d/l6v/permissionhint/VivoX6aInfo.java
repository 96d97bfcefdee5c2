/*
 * Maps hint types 2, 4 and 5 to settings screens for the "vivo x6a" model, held as a
 * holder-initialized singleton. Types 4 and 5 share one screen and hint; type 2 targets a separate
 * power-saving package.
 */
package old.com.pi1d.l6v.permissionhint;

public class VivoX6aInfo extends PhoneModelInfo {

    private static class VivoX6aHolder {
        private static final VivoX6aInfo instance = new VivoX6aInfo();
    }

    public static VivoX6aInfo getInstance() {
        return VivoX6aHolder.instance;
    }

    @Override
    public String getModel() {
        return "vivo x6a";
    }

    private VivoX6aInfo() {
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 5:
                return new AppInfo("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity", "vivo_assistance_prop", "");

            case 2:
                return new AppInfo("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity", "vivo_x6_charge_permiss_prompt", "");

            case 4:
                return new AppInfo("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity", "vivo_assistance_prop", "");
        }
        // Types 1 and 3 return null, so hasExistingAppInfo tests only the type 2 and type 4
        // screens here.
        return null;
    }
}
