package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import old.com.device.identity.util.ApkInfo;

public class ReviewUtil {
    public static void startInAppReview(Activity activity) {
        Log.d("Grade", "inAppReview: ");
        openAppStore(activity);
    }

    public static void openAppStore(Context context) {
        String pkg = context.getPackageName();
        openStoreForPackage(context, pkg);
    }

    public static void openStoreForPackage(Context context, String pkg) {
        showReviewPrompt(context, pkg);
    }

    public static void openStoreByChannel(Context context, String pkg, int channel) {
        // Channel 1 pins the intent to the store app package, and a missing handler's exception is
        // not caught there. Channel 2 lets the system choose and swallows any exception. Other
        // values do nothing.
        if (channel == 1) {
            openMarketDetails(context, "com.android.vending", pkg);
        } else if (channel == 2) {
            try {
                openMarketDetails(context, null, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void openMarketDetails(Context context, String pkgPlay, String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(pkgPlay)) {
            intent.setPackage(pkgPlay);
        }
        context.startActivity(intent);

    }

    public static boolean showReviewPrompt(Context context, String pkg) {
        ApkInfo.refreshApkInfo(context, false);
        try {
            openMarketDetails(context, null, pkg);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }
}
