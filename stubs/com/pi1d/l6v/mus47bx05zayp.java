// Stand-in for the cloning engine's app manager that PlatSdk.sdkInit loads by this name: it lists
// the apps the engine holds and removes a package from the platform (from every clone space), over
// the BroadcastHelper stand-in's state.
package com.pi1d.l6v;

import android.content.Context;

import java.util.List;

import old.com.crashlog.StatusCallback;
import old.com.pi1d.l6v.addgame.BroadcastHelper;

public class mus47bx05zayp implements StatusCallback {
    private static mus47bx05zayp instance;
    private Context context;

    public static synchronized mus47bx05zayp getInstance() {
        if (instance == null) {
            instance = new mus47bx05zayp();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<String> getServerAppList() {
        return BroadcastHelper.getInstance().getInstalledPackages();
    }

    @Override
    public void remove(String packageName) {
        BroadcastHelper engine = BroadcastHelper.getInstance();
        for (int space : engine.getTypeList()) {
            engine.uninstallApp(space, packageName, 0);
        }
    }
}
