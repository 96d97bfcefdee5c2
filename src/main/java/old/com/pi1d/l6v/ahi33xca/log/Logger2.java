/*
 * Static wrappers that forward to android.util.Log only while enabled is true, which it is not by
 * default, and log the text null in place of a null message. log takes a LogMessage, so building
 * the message is skipped entirely while logging is off.
 */
package old.com.pi1d.l6v.ahi33xca.log;

import android.util.Log;

public class Logger2 {
    public static boolean enabled = false;

    public static void logInfo(String str, String str2) {
        if (enabled) {
            if (str2 == null) {
                str2 = "null";
            }
            Log.i(str, str2);
        }
    }

    public static void logDebug(String str, String str2) {
        if (enabled) {
            if (str2 == null) {
                str2 = "null";
            }
            Log.d(str, str2);
        }
    }

    public static void logError(String str, String str2) {
        if (enabled) {
            if (str2 == null) {
                str2 = "null";
            }
            Log.e(str, str2);
        }
    }

    public static void logVerbose(String str, String str2) {
        if (enabled) {
            if (str2 == null) {
                str2 = "null";
            }
            Log.v(str, str2);
        }
    }

    public interface LogMessage {
        String getMessage();
    }

    /**
     * The message is built only when logging is enabled.
     */
    public static void log(String str, LogMessage message) {
        if (enabled) {
            // logDebug checks enabled again; the outer check is what keeps getMessage from running
            // while logging is off.
            logDebug(str, message.getMessage());
        }
    }
}
