// Stand-in for the share module (com.excelliance.kxqp.share.exec.ShareExcute, not in the repo) that the
// app loads by reflection: shares the app's name and store link as text to the chosen platform's app.
package com.excelliance.kxqp.share.exec;

import android.content.Context;
import android.content.Intent;

public class ShareExcute {
    private final Context context;

    public ShareExcute(Context context) {
        this.context = context;
    }

    private static String packageOf(String platform) {
        if ("facebook".equalsIgnoreCase(platform)) return "com.facebook.katana";
        if ("twitter".equalsIgnoreCase(platform)) return "com.twitter.android";
        if ("googleplus".equalsIgnoreCase(platform)) return "com.google.android.apps.plus";
        if ("qq".equalsIgnoreCase(platform)) return "com.tencent.mobileqq";
        if (platform != null && platform.startsWith("wechat")) return "com.tencent.mm";
        return null;
    }

    /**
     * Sends the share to the platform's app (or to the system chooser for a platform with no app);
     * returns the package it went to, "chooser", or null when that app can't take it.
     */
    public String execushare(String platform) {
        String pkg = packageOf(platform);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, label + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent start = send;
        if (pkg != null) {
            send.setPackage(pkg);
            if (context.getPackageManager().resolveActivity(send, 0) == null) return null;
        } else {
            start = Intent.createChooser(send, label);
        }
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
        return pkg != null ? pkg : "chooser";
    }
}
