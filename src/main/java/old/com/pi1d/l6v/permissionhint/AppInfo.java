/*
 * Holds one settings screen target: the package and activity to launch, plus a hint resource key
 * that is resolved only when asked. Model classes build a fresh instance on each getAppInfo call,
 * and PhoneModelInfo checks the package and activity against the device.
 */
package old.com.pi1d.l6v.permissionhint;

import android.content.Context;

import old.com.addgame.anim.util.resource.ResourceUtil;

/**
 * Permission info
 */
public class AppInfo {
    String packageName;
    String activityName;
    String hint;
    String defaultHint;
    /**
     * Set only by the five-argument constructor and otherwise null; like defaultHint, it is read
     * nowhere but in toString.
     */
    String keyOfNoProp;

    public AppInfo(String packageName, String activityName, String hint, String defaultHint) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
    }

    public AppInfo(String packageName, String activityName, String hint, String defaultHint, String keyOfNoProp) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
        this.keyOfNoProp = keyOfNoProp;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Passes the hint key, not display text, to ResourceUtil.getString2 with this context on every
     * call.
     */
    public String getHintText(Context context) {
        return ResourceUtil.getString2(context, hint);
    }


    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", hint='" + hint + '\'' +
                ", defaultHint='" + defaultHint + '\'' +
                ", keyOfNoProp='" + keyOfNoProp + '\'' +
                '}';
    }
}
