/*
 * Provides static helpers for a stored per-install ID, the device's public IP and a start-up step
 * that runs once. getUqID reads a string from the "hello" preferences. getIp makes a blocking HTTP
 * GET and takes the "ip" field from the JSON reply. vmInit runs BroadcastHelper's init and load
 * while holding EXTRACT_SYNC and records a successful load in mPtLoaded, which isPtLoaded and
 * setPtLoaded also read and write.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class GameUtil {

    private static final String TAG = "BaseGameUtil";

    /**
     * Lock that serialises vmInit, so two threads cannot both run the init and load sequence
     * before the flag is set.
     */
    public final static Object EXTRACT_SYNC = new Object();
    /**
     * Set only after a load whose helper reports isLoaded. A failed attempt leaves it false, so a
     * later vmInit call tries again.
     */
    public static boolean mPtLoaded = false;

    public static String getUqID(Context context){
        // From API 11 on, multi-process mode makes the file be reloaded, so values written by
        // other processes of the app are seen. Older releases use private mode.
        SharedPreferences sp = context.getSharedPreferences(
                "hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS
        );
        // Returns the empty string when no ID has been stored yet.
        return sp.getString("statistics_uqid", "");
    }

    /**
     * 获取ip
     */
    public static String getIp()
    {
        // A non-200 status, a network error or an unparsable body all leave this empty, so callers
        // get "" and never null.
        String result = "";
        HttpURLConnection connection = null;
        int responseCode = 0;
        try {
            URL url = new URL("https://api.appvendor.example/feed/getip");
            URLConnection urlConn = url.openConnection();
            connection = (HttpURLConnection)urlConn;
            connection.setRequestMethod("GET");
            // Both timeouts are 5000 ms, so an unreachable server blocks the calling thread for up
            // to about ten seconds before the catch returns "".
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            responseCode = connection.getResponseCode();
            if(responseCode == 200)
            {
                InputStream inputStream = connection.getInputStream();
                BufferedReader br;
                br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String temp = "";
                // Lines are joined without separators, which does no harm to a JSON body.
                while((temp = br.readLine()) != null)
                    buffer.append(temp);
                result = buffer.toString();
                if(!TextUtils.isEmpty(result))
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString yields "" when the reply has no "ip" key.
                    result = jsonObject.optString("ip");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static void vmInit(Context context) {
        Log.d(TAG, "vmInit: start = " + context);
        synchronized (EXTRACT_SYNC) {
            // Checked inside the lock, so a caller that waited for the lock sees the flag set by
            // the first caller and skips loading.
            if(!mPtLoaded){
                    try{
                        BroadcastHelper helper = BroadcastHelper.getInstance();
                        // The application context is passed for both init arguments, so the helper
                        // is not given an Activity.
                        Application appContext = (Application) context.getApplicationContext();
                        helper.init(appContext, appContext);
                        helper.load(appContext);
                        if (helper.isLoaded()) {
                            mPtLoaded = true;
                        }
                    } catch(Exception e) {
                        // Exceptions are only printed, and mPtLoaded stays false so the next call
                        // retries.
                        e.printStackTrace();
                    }
            }
        }
        Log.d(TAG, "vmInit: end = " + context);
    }

    public static boolean isPtLoaded() {
        return mPtLoaded;
    }

    public static void setPtLoaded(boolean ptload) {
        GameUtil.mPtLoaded = ptload;
    }
}
