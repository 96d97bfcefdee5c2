/*
 * Checks whether a content provider published by an assistant package answers a test call.
 * canConnectAssistance resolves the package through getAssistantPackage, builds the provider
 * authority from it in acquireClient, and issues a "test.connect" call. On a RemoteException it
 * retries once with a freshly acquired client. The static maps hold fixed package-to-number
 * entries, filled once when the class loads.
 */
package old.com.pi1d.l6v.addgame;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlatSdkHelper {
    private static boolean enabled = false;
    public static final Map<String, Integer> servicePriorities = new HashMap<>(3);
    public static final Map<String, Integer> downloaderPriorities = new HashMap<>(1);
    static boolean checked = false;
    public static long lastCheckTime = 0L;

    static {
        servicePriorities.put("com.google.android.gms", 3);
        servicePriorities.put("com.google.android.gsf", 6);
        servicePriorities.put("com.google.android.gsf.login", 4);
        downloaderPriorities.put("com.android.providers.downloads", 8);
    }

    /**
     * The authority is the package, a colon and a fixed provider class name. On API 16 and up an
     * unstable client is used, so the provider process dying surfaces as an exception instead of
     * taking the caller down.
     */
    private static ContentProviderClient acquireClient(Context context, String pkg) {
        boolean jellyBean = Build.VERSION.SDK_INT >= 16;
        String clientName = pkg + ":" + "com.excelliance.kxqp.demo.FileContentProvider";
        return jellyBean ?
                context.getContentResolver().acquireUnstableContentProviderClient(clientName) :
                context.getContentResolver().acquireContentProviderClient(clientName);
    }

    /**
     * 判断是否能够连接上助手
     *
     * @return true 能连接成功，否则不能
     */
    public static boolean canConnectAssistance(Context context) {
        boolean ret = true;
        // Below API 21 the check fails without contacting the provider, so calls from here always
        // take acquireClient's API 16+ branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        long start = System.currentTimeMillis();
        String assistantPkg = PlatSdkHelper.getAssistantPackage(context);
        ContentProviderClient client = acquireClient(context, assistantPkg);
        // A null client means no provider with that authority could be resolved.
        if (client == null) {
            Log.e("PlatSdkHelper", "canConnectAssistance Assistant file provider isn't defined or published !");
            return false;
        }
        // Only a RemoteException from the first call triggers the retry; any other exception from
        // it is not caught here and reaches the caller.
        try {
            // Success only requires the call not to throw; the returned Bundle is ignored.
            client.call("test.connect", null, null);
        } catch (RemoteException e) {
            // 重新获取一次客户端再试
            ContentProviderClient client2 = acquireClient(context, assistantPkg);
            // client2 may be null; the resulting NullPointerException is caught below and also
            // yields false.
            try {
                client2.call("test.connect", null, null);
            } catch (Exception ex) {
                Log.d("PlatSdkHelper", "run: canConnectAssistance error");
                ret = false;
            }
        }
        // Logs the elapsed milliseconds for the whole check, including any retry.
        Log.d("PlatSdkHelper", "canConnectAssistance: " + (System.currentTimeMillis() - start));
        return ret;
    }

    /**
     * Assistance的包名
     *
     * @param context 上下文
     * @return string
     */
    public static String getAssistantPackage(Context context) {
        // Delegates the lookup to AssistantHelper.
        return AssistantHelper.getAssistantPackageName(context);
    }
}
