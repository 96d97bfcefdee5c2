/*
 * Maps hint types 4 and 5 to the same scoreboard activity and hint for the "sm-c5010" model, held
 * in a lazily built singleton.
 */
package old.com.pi1d.l6v.permissionhint;

public class SamsungSmC5010Info extends PhoneModelInfo {

    private static class SamsungSmC5010Holder {
        private static final SamsungSmC5010Info instance = new SamsungSmC5010Info();
    }

    private SamsungSmC5010Info() {
    }

    public static SamsungSmC5010Info getInstance() {
        return SamsungSmC5010Holder.instance;
    }

    @Override
    public String getModel() {
        return "sm-c5010";
    }

    @Override
    public AppInfo getAppInfo(int type) {
        switch (type) {
            case 4:
                // hasExistingAppInfo asks only for types 1 to 4, so the type 5 entry is reached
                // only when a caller requests type 5.
                return new AppInfo("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.scoreboard.CstyleScoreBoardActivity", "qihu_assistance_prop", "");
            case 5:
                return new AppInfo("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.scoreboard.CstyleScoreBoardActivity", "qihu_assistance_prop", "");
        }
        return null;
    }
}
